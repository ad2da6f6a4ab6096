package com.jalrator.shootbubble.adc.activities;

import android.view.View;

/**
 * Click handler that makes the owning interstitial activity close its ad with label "adview" and
 * flag true.
 */
class AdViewTapListener implements View.OnClickListener {
	final PortInterstitialActivity activity;

	AdViewTapListener(PortInterstitialActivity activ) {
		this.activity = activ;
	}

	public void onClick(View view) {
		this.activity.closeAd("adview", true);
	}
}
