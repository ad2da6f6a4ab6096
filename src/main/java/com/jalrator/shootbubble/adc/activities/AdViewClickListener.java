/*
 * Click handler that closes the owning interstitial activity's ad, passing the label "adview" and
 * a true flag.
 */
package com.jalrator.shootbubble.adc.activities;

import android.view.View;

class AdViewClickListener implements View.OnClickListener {
	final PortInterstitialActivity activity;

	AdViewClickListener(PortInterstitialActivity activ) {
		this.activity = activ;
	}

	public void onClick(View view) {
		this.activity.closeAd("adview", true);
	}
}
