/*
 * Tries to open an in-house full-screen ad activity, and loads an interstitial through AdManager
 * when no image can be chosen. The "ad_interstitial" config string from MobclickAgent is parsed
 * into a map. That map goes to an ApplicationListener image selector together with the current
 * AppSettings index, and the chosen pname and img are built into an intent. The index advances
 * only after a launch, so the next run can pick a different image.
 */
package com.jalrator.shootbubble.ads;

import android.app.Activity;
import android.content.Intent;

import com.jalrator.shootbubble.adc.activities.AdMainActivity;
import com.jalrator.shootbubble.adc.activities.FullscreenAdActivity;
import com.jalrator.shootbubble.adc.activities.PortInterstitialActivity;
import com.jalrator.shootbubble.adc.util.DeviceUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * 在合适时机展示全屏广告
 */
class InterstitialShowTask implements Runnable {
	private final Activity activity;

	InterstitialShowTask(Activity parent) {
		activity = parent;
	}

	@Override
	public void run() {
		//在服务器端配置展示时长
		String cf = MobclickAgent.getConfigParams(activity, "ad_interstitial");
		Map<String, String> configMap = DeviceUtils.parseBraceMap(cf);
		
		// The application context must implement ApplicationListener, or this cast throws
		// ClassCastException.
		ApplicationListener app = (ApplicationListener) activity.getApplicationContext();
		
		Intent i = null;
		
		int style = AdConstants.FEATURE_IAD_STYLE_CONFIG;  
		// Style 2 alternates by start count: a count of 4 gives style 0 and 5 gives style 1. Any
		// other configured value leaves the intent null.
		if(AdConstants.FEATURE_IAD_STYLE_CONFIG == 2)
			style = (AdConstants.APP_START_COUNT % 2);
		
		if(style == 0) {
			Map<String, String> dataMap = 
				app.selectFullScreenImage(activity, configMap, AppSettings.getCurrIndex(), false);
			if (dataMap != null && dataMap.size() > 0){
				String pname = dataMap.get("pname");
				String img = dataMap.get("img");
				
				// The configured duration is in seconds and defaults to 10 here and 8 in style 1,
				// then is converted to milliseconds; "5" gives 5000.
				int duration = DeviceUtils.parseIntOr(configMap.get("duration"), 10) * 1000;
				i = AdMainActivity.createIntent(activity, pname, img, duration);
			}
		}else if(style == 1) {
			// Portrait screens get the portrait activity, landscape screens the full-screen one.
			if (DeviceUtils.isPortrait(activity)) {
				Map<String, String> dataMap = app.selectPortraitImage(activity, configMap, AppSettings.getCurrIndex(), false);
				if (dataMap != null && dataMap.size() > 0){
					String pname = dataMap.get("pname");
					String img = dataMap.get("img");
					
					int duration = DeviceUtils.parseIntOr(configMap.get("duration"), 8) * 1000;
					i = PortInterstitialActivity.createIntent(activity, pname, img, duration);
				}
			} else {
				Map<String, String> dataMap = app.selectLandscapeImage(activity, configMap, AppSettings.getCurrIndex(), false);
				if (dataMap != null && dataMap.size() > 0){
					String pname = dataMap.get("pname");
					String img = dataMap.get("img");
					
					int duration = DeviceUtils.parseIntOr(configMap.get("duration"), 8) * 1000;
					i = FullscreenAdActivity.createIntent(activity, pname, img, duration);
				}
			}
		}
		
		if(i != null){
			activity.startActivity(i);
			AppSettings.incrementCurrIndex();
		}else{
			// This covers an unknown style or an empty selection.
			AdManager.loadInterstitial(activity);
		}
	}

}
