/*
 * Runnable that calls AdManager.onPauseAd with the stored activity each time it runs.
 */
package com.jalrator.shootbubble.ads;

import android.app.Activity;

class PauseAdTask implements Runnable {
	private final Activity activity;

	PauseAdTask(Activity parent) {
		activity = parent;
	}

	@Override
	public void run() {
		AdManager.onPauseAd(activity);
	}

}
