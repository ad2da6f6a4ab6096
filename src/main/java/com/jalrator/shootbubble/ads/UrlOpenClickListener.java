/*
 * Opens the given URL in whichever app handles a view intent for it, then closes the dialog.
 */
package com.jalrator.shootbubble.ads;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class UrlOpenClickListener implements DialogInterface.OnClickListener {

	final ApplicationListener app;
	final String url;
	final Activity activity;

	UrlOpenClickListener(ApplicationListener app, String url, Activity activity) {
		this.app = app;
		this.url = url;
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// The new-task flag puts the opened app in its own task rather than the game's.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
		dialog.dismiss();
	}
}
