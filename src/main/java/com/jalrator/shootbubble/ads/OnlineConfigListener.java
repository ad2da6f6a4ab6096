/*
 * MobclickAgent.updateOnlineConfig posts the freshly read parameters to this listener on the main
 * looper; they go to the application unchanged.
 */
package com.jalrator.shootbubble.ads;

import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

import org.json.JSONObject;

/**
 * Hands new online parameters to the application.
 */
class OnlineConfigListener implements UmengOnlineConfigureListener {

	final ApplicationListener app;

	OnlineConfigListener(ApplicationListener app) {
		this.app = app;
	}

	@Override
	public void onDataReceived(JSONObject data) {
		app.handleOnlineConfig(data);
	}
}
