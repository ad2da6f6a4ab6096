/*
 * Wraps a task so that running the wrapper from any thread hands the task to the given activity's
 * UI thread.
 */
package com.jalrator.shootbubble.ads;

import android.app.Activity;

class UiThreadRunner implements Runnable {
	private final Activity activity;
	private final Runnable runnable;
	
	UiThreadRunner(Activity parent, Runnable r){
		activity  = parent;
		runnable = r;
	}

	@Override
	public void run() {
		activity.runOnUiThread(runnable);
	}

}
