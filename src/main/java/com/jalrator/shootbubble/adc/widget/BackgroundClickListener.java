/*
 * Handles clicks on the quit dialog's panel background, where only every tenth click has an
 * effect; the count lives on the dialog, so it restarts with each new dialog.
 */
package com.jalrator.shootbubble.adc.widget;

import android.view.View;

import com.jalrator.shootbubble.ads.AdConstants;
import com.jalrator.shootbubble.ads.AppSettings;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

class BackgroundClickListener implements android.view.View.OnClickListener {

	final QuitDialog dialog;

	BackgroundClickListener(QuitDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.bgClickCount++;
		// On clicks 10, 20, 30 and so on, it logs a "quit_event" tagged "bg", flips debug mode if
		// the debug feature flag is set, and closes the dialog.
		if ((dialog.bgClickCount % 10) == 0) {
			dialog.lastAction = "bg";
			HashMap<String, String> params = dialog.app.buildStats(
					dialog.lastAction, null);
			MobclickAgent.onEvent(dialog.activity, "quit_event",
					params);
			if (AdConstants.FEATURE_DEBUG_CONFIG) {
				AppSettings.setDebugMode(!AppSettings.isDebugMode());
			}
			dialog.dismiss();
		}
	}

}
