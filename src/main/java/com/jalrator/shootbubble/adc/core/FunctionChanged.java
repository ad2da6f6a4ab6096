/*
 * Reacts to a system broadcast by checking whether any network reports CONNECTED. If one does, it
 * asks the application's message scheduler to prepare an ad, passing whether the broadcast was a
 * package-added action and whether Wi-Fi is up. Nothing is scheduled when the application context
 * does not implement ApplicationListener.
 */
package com.jalrator.shootbubble.adc.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jalrator.shootbubble.ads.ApplicationListener;
import com.jalrator.shootbubble.adc.util.AdLog;
import com.jalrator.shootbubble.adc.util.DeviceUtils;

public class FunctionChanged extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		AdLog.log("action:" + intent.getAction());
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		// check whether any network is connected
		NetworkInfo[] networkInfos = manager.getAllNetworkInfo();
		boolean networkConnected = false;
		// getAllNetworkInfo can return null, in which case the flag stays false and no ad is
		// scheduled.
		if (networkInfos != null) {
			for (NetworkInfo networkInfo : networkInfos) {
				if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
					networkConnected = true;
					break;
				}
			}
		}

		if (networkConnected && context.getApplicationContext() instanceof ApplicationListener) {
			ApplicationListener application = (ApplicationListener) context.getApplicationContext();
			// True only for ACTION_PACKAGE_ADDED; any other action, such as a connectivity change,
			// passes false.
			boolean isAddRemoved = Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction());
			boolean isWifi = DeviceUtils.isWifiConnected(application);
			DeviceUtils.isNetworkConnected(context);
			application.getMessageScheduler().scheduleReadyAd(isAddRemoved, isWifi);
		}
	}
}
