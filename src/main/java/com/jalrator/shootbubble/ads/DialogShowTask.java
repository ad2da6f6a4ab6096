/*
 * Runnable that, each time it runs, creates a new QuitDialog bound to the stored activity and
 * ConfirmCallback and shows it.
 */
package com.jalrator.shootbubble.ads;

import android.app.Activity;

import com.jalrator.shootbubble.adc.widget.ConfirmCallback;
import com.jalrator.shootbubble.adc.widget.QuitDialog;

class DialogShowTask implements Runnable {
	private final Activity activity;
	private final ConfirmCallback confirmCallback;
	
	DialogShowTask(Activity parent, ConfirmCallback callback) {
		activity = parent;
		confirmCallback = callback;
	}

	@Override
	public void run() {
		final QuitDialog quitDialog = new QuitDialog(activity, confirmCallback);
		quitDialog.show();
	}

}
