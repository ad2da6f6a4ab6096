/*
 * Click handler for the quit dialog's icon: opens the app page of the dialog's current ad, or the
 * developer page when none is set, logs a quit event tagged "icon" or "ic_no", then dismisses the
 * dialog.
 */
package com.jalrator.shootbubble.adc.widget;

import android.view.View;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

class IconClickListener implements android.view.View.OnClickListener {

	final QuitDialog dialog;

	IconClickListener(QuitDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		if (dialog.currentAd != null) {
			dialog.lastAction = "icon";
			dialog.app.openAppPage(dialog.activity, dialog.currentAd);
		} else {
			dialog.lastAction = "ic_no";
			dialog.app.openDeveloperPage(dialog.activity);
		}
		HashMap<String, String> params = dialog.app.buildStats(
				dialog.lastAction, dialog.currentAd);
		MobclickAgent.onEvent(dialog.activity, "quit_event", params);
		dialog.dismiss();
	}

}
