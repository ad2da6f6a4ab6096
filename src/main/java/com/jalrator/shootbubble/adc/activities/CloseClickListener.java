/*
 * Click handler for the close control that calls closeAd with "no" and false, unlike the ad-tap
 * listener, which passes "adview" and true.
 */
package com.jalrator.shootbubble.adc.activities;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
    final FullscreenAdActivity fullscreenActivity;
    
    CloseClickListener(FullscreenAdActivity activity) {
        this.fullscreenActivity = activity;
    }
    
    @Override
    public void onClick(View view) {
        this.fullscreenActivity.closeAd("no", false);
    }
}
