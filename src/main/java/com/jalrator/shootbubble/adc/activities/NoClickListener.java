package com.jalrator.shootbubble.adc.activities;

import android.view.View;

/**
 * Click handler that makes the owning interstitial activity close its ad with label "no" and flag
 * false.
 */
class NoClickListener implements View.OnClickListener {
	final PortInterstitialActivity activity;

	NoClickListener(PortInterstitialActivity activ) {
		this.activity = activ;
	}

	public void onClick(View view) {
		this.activity.closeAd("no", false);
	}
}
