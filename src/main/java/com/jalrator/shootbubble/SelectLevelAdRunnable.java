/*
 * When run, loads a banner ad into the level-selection activity's layout with id ad_area.
 */
package com.jalrator.shootbubble;

import android.widget.LinearLayout;

import com.jalrator.shootbubble.ads.AdManager;

class SelectLevelAdRunnable implements Runnable {

    final SelectLevel activity;

    SelectLevelAdRunnable(SelectLevel selectLevel) {
        this.activity=selectLevel;
    }

    @Override
    public void run() {
        // The view must be a LinearLayout or the cast throws ClassCastException.
        LinearLayout layout = (LinearLayout)activity.findViewById(R.id.ad_area);
        AdManager.loadBannerAd(activity, layout);
    }
}
