/*
 * Click handler for the quit dialog's image: opens the app page of the gallery's ad, or the
 * developer page when none is set, logs a quit event tagged "img" or "img_no", then dismisses the
 * dialog.
 */
package com.jalrator.shootbubble.adc.widget;

import android.view.View;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

class ImageClickListener implements android.view.View.OnClickListener {

	final QuitDialog dialog;

	ImageClickListener(QuitDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		if (dialog.galleryAd != null) {
			dialog.lastAction = "img";
			dialog.app.openAppPage(dialog.activity, dialog.galleryAd);
		} else {
			dialog.lastAction = "img_no";
			dialog.app.openDeveloperPage(dialog.activity);
		}
		HashMap<String, String> params = dialog.app.buildStats(
				dialog.lastAction, dialog.galleryAd);
		MobclickAgent.onEvent(dialog.activity, "quit_event", params);
		dialog.dismiss();
	}

}
