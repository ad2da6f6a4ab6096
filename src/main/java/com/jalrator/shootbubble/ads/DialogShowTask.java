package com.jalrator.shootbubble.ads;

import android.app.Activity;

import com.jalrator.shootbubble.adc.widget.AdWidgetHolder;
import com.jalrator.shootbubble.adc.widget.QuitDialog;

class DialogShowTask implements Runnable {
	private final Activity activity;
	private final AdWidgetHolder dialogInfo;
	
	DialogShowTask(Activity parent, AdWidgetHolder info) {
		activity = parent;
		dialogInfo = info;
	}

	@Override
	public void run() {
		final QuitDialog quitDialog = new QuitDialog(activity, dialogInfo);
		quitDialog.show();
	}

}
