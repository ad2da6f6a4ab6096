/*
 * Click handler for the quit dialog's more button: shows the ad manager's app list, logs a "more"
 * quit event with no ad attached, then dismisses the dialog.
 */
package com.jalrator.shootbubble.adc.widget;

import android.view.View;

import com.jalrator.shootbubble.ads.AdManager;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

class MoreClickListener implements android.view.View.OnClickListener {

	final QuitDialog dialog;

	MoreClickListener(QuitDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		AdManager.showMoreApps(dialog.activity);

		dialog.lastAction = "more";
		HashMap<String, String> params = dialog.app
				.buildStats(dialog.lastAction, null);
		MobclickAgent.onEvent(dialog.activity, "quit_event", params);
		dialog.dismiss();
	}

}
