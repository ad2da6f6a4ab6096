/*
 * Click handler for the quit dialog's "no" button: logs a "no" quit event with no ad, dismisses
 * the dialog, then runs the optional noCallback once the dismiss call has returned.
 */
package com.jalrator.shootbubble.adc.widget;

import android.view.View;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

class NoClickListener implements android.view.View.OnClickListener {

	final QuitDialog dialog;

	NoClickListener(QuitDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.lastAction = "no";
		HashMap<String, String> params = dialog.app
				.buildStats(dialog.lastAction, null);
		MobclickAgent.onEvent(dialog.activity, "quit_event", params);
		dialog.dismiss();
		if (dialog.noCallback != null) {
			dialog.noCallback.onDismiss();
		}
	}

}
