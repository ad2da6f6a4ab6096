/*
 * Click handler that closes the fullscreen ad with "adview" and true, so a tap on the ad is told
 * apart from the close button.
 */
package com.jalrator.shootbubble.adc.activities;

import android.view.View;

class AdClickListener implements View.OnClickListener {
    final FullscreenAdActivity fullscreenActivity;
    
    AdClickListener(FullscreenAdActivity fullscreenActivity) {
        this.fullscreenActivity = fullscreenActivity;
    }
    
    @Override
    public void onClick(View view) {
        this.fullscreenActivity.closeAd("adview", true);
    }
}
