/*
 * Closes the dialog on a button press and does nothing else.
 */
package com.jalrator.shootbubble.ads;

import android.content.DialogInterface;

class IgnoreClickListener implements DialogInterface.OnClickListener {

	final ApplicationListener app;

	IgnoreClickListener(ApplicationListener app) {
		this.app = app;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
