// Stand-in for InMobi's IMBanner: a banner view that shows nothing; loading
// and refreshing do nothing.
package com.inmobi.monetization;

import android.content.Context;
import android.widget.FrameLayout;

public class IMBanner extends FrameLayout {

    public IMBanner(Context context, String appId, int adSize) {
        super(context);
    }

    public void setRefreshInterval(int seconds) {
    }

    /**
     * Requests nothing here, unlike InMobi, where this loads a banner.
     */
    public void loadBanner() {
    }

    public void destroy() {
    }
}
