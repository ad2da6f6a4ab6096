/*
 * Handles taps on the more-apps list by mapping the position onto the featured apps, logging an
 * analytics event with that app's stats, then opening its page.
 */
package com.jalrator.shootbubble.adc.activities;

import android.view.View;
import android.widget.AdapterView;

import com.jalrator.shootbubble.ads.ApplicationListener;
import com.jalrator.shootbubble.adc.data.AppAd;
import com.umeng.analytics.MobclickAgent;

class MoreAppsItemClickListener implements AdapterView.OnItemClickListener {
    final MoreAppsListActivity activity;
    
    MoreAppsItemClickListener(MoreAppsListActivity mainActivity) {
        this.activity = mainActivity;
    }
    
    @Override
    public void onItemClick(AdapterView<?> adapterView,
            View view, int position, long id) {
        // The position is taken modulo the featured count so it wraps around: with 3 apps,
        // position 7 picks index 1. An empty list makes the modulo divide by zero.
        int featuredCount = activity.featuredApps.size();
        AppAd data = (AppAd) activity.featuredApps.get(position % featuredCount);
        // A null entry is skipped, so no event is logged and no page opens.
        if (data != null) {
            ApplicationListener app = (ApplicationListener) activity.getApplication();
            MobclickAgent.onEvent(activity, "more_event",
                    app.buildStats("img[" + position % featuredCount + "]", data));
            app.openAppPage(activity, data);
        }
    }
}
