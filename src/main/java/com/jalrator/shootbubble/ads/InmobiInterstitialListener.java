/*
 * Reacts to InMobi interstitial events by updating shared AdManager state. preferImInterstitial
 * becomes true only on load and false on every other handled event, and fallbackMode gets a
 * distinct value per event: 0 shown, 1 left app, 2 loaded, 3 failed, 4 dismissed. After dismissal
 * or failure it reschedules AdManager.interstitialTask on AdManager.handler. The delay is a short
 * random one when the network is connected and 30 seconds otherwise. Interaction events change
 * nothing.
 */
package com.jalrator.shootbubble.ads;

import android.app.Activity;

import com.jalrator.shootbubble.adc.util.AdLog;
import com.jalrator.shootbubble.adc.util.DeviceUtils;
import com.inmobi.monetization.IMErrorCode;
import com.inmobi.monetization.IMInterstitial;
import com.inmobi.monetization.IMInterstitialListener;

import java.util.Map;

class InmobiInterstitialListener implements IMInterstitialListener {
	private final Activity activity;
	
	InmobiInterstitialListener(Activity parent){
		activity = parent;
	}

	@Override
	public void onDismissInterstitialScreen(IMInterstitial ad) {
		AdManager.preferImInterstitial = false;
		AdLog.logWithTag("Ads.Inmobi","inmobi InterstitialAd onDismissInterstitialScreen,preload next request");
		// nextInt(2) yields 0 or 1, so the delay is 2 or 3 seconds.
		int seconds = 2 + AdManager.random.nextInt(2);
		AdLog.logWithTag("Ads.Inmobi","Preload ad for next request after " + seconds
				+ " seconds!");
		// Pending runs are cancelled first, so repeated events do not stack up duplicate scheduled
		// runs of the task.
		AdManager.handler.removeCallbacks(AdManager.interstitialTask);
		if (DeviceUtils.isNetworkConnected(activity)) {
			AdManager.handler.postDelayed(AdManager.interstitialTask, seconds * 1000L);
		} else {
			AdManager.handler.postDelayed(AdManager.interstitialTask,
					30 * 1000L);
		}
		AdManager.fallbackMode = 4;
	}

	@Override
	public void onInterstitialFailed(IMInterstitial ad, IMErrorCode arg1) {
		AdManager.preferImInterstitial = false;
		AdLog.logWithTag("Ads.Inmobi","inmobi InterstitialAd onInterstitialFailed...");
		// nextInt(3) yields 0 to 2, so the delay after a failure is 2 to 4 seconds.
		int seconds = 2 + AdManager.random.nextInt(3);
		AdLog.logWithTag("Ads.Inmobi","Preload ad for next request after " + seconds
				+ " seconds!");
		AdManager.handler.removeCallbacks(AdManager.interstitialTask);
		if (DeviceUtils.isNetworkConnected(activity)) {
			AdManager.handler.postDelayed(AdManager.interstitialTask, seconds * 1000L);
		} else {
			AdManager.handler.postDelayed(AdManager.interstitialTask,
					30 * 1000L);
		}
		AdManager.fallbackMode = 3;
	}

	@Override
	public void onInterstitialInteraction(IMInterstitial arg0,
			Map<String, String> arg1) {

	}

	@Override
	public void onInterstitialLoaded(IMInterstitial ad) {
		AdManager.preferImInterstitial = true;
		AdLog.logWithTag("Ads.Inmobi","inmobi InterstitialAd onInterstitialLoaded...");
		AdManager.fallbackMode = 2;
	}

	@Override
	public void onLeaveApplication(IMInterstitial ad) {
		AdManager.preferImInterstitial = false;
		AdLog.logWithTag("Ads.Inmobi","inmobi InterstitialAd onLeaveApplication...");
		AdManager.fallbackMode = 1;
	}

	@Override
	public void onShowInterstitialScreen(IMInterstitial arg0) {
		AdManager.preferImInterstitial = false;
		AdLog.logWithTag("Ads.Inmobi","inmobi InterstitialAd onShowInterstitialScreen...");
		AdManager.fallbackMode = 0;
	}

}
