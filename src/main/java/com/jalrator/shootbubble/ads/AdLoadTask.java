package com.jalrator.shootbubble.ads;

import android.app.Activity;

class AdLoadTask implements Runnable {
	private final Activity activity;

	AdLoadTask(Activity parent) {
		activity = parent;
	}

	@Override
	public void run() {
		AdManager.onPauseAd(activity);
	}

}
