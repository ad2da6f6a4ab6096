// Stand-in for InMobi's SDK entry point: initialization only logs the app id.
package com.inmobi.commons;

import android.content.Context;
import android.util.Log;

public final class InMobi {

    private static final String TAG = "InMobi";

    private InMobi() {
    }

    /**
     * Only logs, unlike InMobi, whose initialize sets up its SDK.
     */
    public static void initialize(Context context, String appId) {
        Log.d(TAG, "initialize " + appId);
    }
}
