/*
 * Click listener that keeps a running tap count and lets a hidden tap sequence switch the app-wide
 * debug setting held in AppSettings.
 */
package com.jalrator.shootbubble.adc.activities;

import android.view.View;

import com.jalrator.shootbubble.ads.AdConstants;
import com.jalrator.shootbubble.ads.AppSettings;

class DebugToggleListener implements View.OnClickListener {
    final MoreAppsListActivity activity;
    /**
     * Never reset, so flips fall on clicks 10, 20, 30 and so on.
     */
    private int clickCount;
    
    DebugToggleListener(MoreAppsListActivity mainActivity) {
        this.activity = mainActivity;
        this.clickCount = 0;
    }
    
    @Override
    public void onClick(View view) {
        this.clickCount++;
        // Every tenth click flips debug mode, if switching is allowed.
        if (this.clickCount % 10 == 0 && AdConstants.FEATURE_DEBUG_CONFIG) {
            AppSettings.setDebugMode(!AppSettings.isDebugMode());
        }
    }
}
