/*
 * Swaps a loading indicator for a close control on a PortInterstitialActivity by hiding its
 * progress bar and showing its cancel image and label.
 */
package com.jalrator.shootbubble.adc.activities;

import android.view.View;

class ShowContentRunnable implements Runnable {
	final PortInterstitialActivity activity;

	ShowContentRunnable(PortInterstitialActivity activity) {
		this.activity = activity;
	}

	public void run() {
		this.activity.progressBar
				.setVisibility(View.GONE);
		this.activity.cancelImage
				.setVisibility(View.VISIBLE);
		this.activity.cancelLabel.setVisibility(View.VISIBLE);
	}
}
