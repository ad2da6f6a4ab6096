/*
 * Runnable that looks up the ad_area layout in the more-apps activity and has AdManager load a
 * banner ad into it.
 */
package com.jalrator.shootbubble.adc.activities;

import android.widget.LinearLayout;

import com.jalrator.shootbubble.R;
import com.jalrator.shootbubble.ads.AdManager;

class AdAreaLayoutTask implements Runnable {
    final MoreAppsListActivity activity;
    
    AdAreaLayoutTask(MoreAppsListActivity mainActivity) {
        this.activity = mainActivity;
    }
    
    @Override
    public void run() {
        // Run this only after the activity's content view is set, or the lookup finds no view.
        LinearLayout adArea = (LinearLayout) activity.findViewById(R.id.ad_area);
        AdManager.loadBannerAd(activity, adArea);
    }
}
