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
			dialog.app.openAd(dialog.activity, dialog.currentAd);
		} else {
			dialog.lastAction = "ic_no";
			dialog.app.showFallback(dialog.activity);
		}
		HashMap<String, String> params = dialog.app.buildEventParams(
				dialog.lastAction, dialog.currentAd);
		MobclickAgent.onEvent(dialog.activity, "quit_event", params);
		dialog.dismiss();
	}

}
