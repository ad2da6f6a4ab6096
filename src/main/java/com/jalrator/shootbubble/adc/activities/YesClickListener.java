package com.jalrator.shootbubble.adc.activities;

import android.view.View;

/**
 * Click handler that makes the owning interstitial activity close its ad with label "yes" and flag
 * true.
 */
class YesClickListener implements View.OnClickListener {
	final PortInterstitialActivity activity;

	YesClickListener(PortInterstitialActivity activ) {
		this.activity = activ;
	}

	public void onClick(View view) {
		this.activity.closeAd("yes", true);
	}
}
