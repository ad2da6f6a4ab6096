/*
 * Logs the owning QuitDialog's lastAction whenever that dialog is dismissed, by a button or by
 * cancelling, and changes nothing else.
 */
package com.jalrator.shootbubble.adc.widget;

import android.content.DialogInterface;

import com.jalrator.shootbubble.adc.util.AdLog;

class DismissListener implements DialogInterface.OnDismissListener {

	final QuitDialog dialog;

	DismissListener(QuitDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onDismiss(DialogInterface dialogInterface) {
		AdLog.logWithTag("Ads.Quit", "quit dialog dismissed, last action " + dialog.lastAction);
	}

}
