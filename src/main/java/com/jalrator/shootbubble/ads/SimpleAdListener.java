/*
 * AdMob listener that keeps AdManager.interstitialLoaded in step with the interstitial: true after
 * a load, false after open, close, leave or failure. Close and failure reschedule
 * AdManager.startupTask on AdManager.handler after a short random delay, or after 30 seconds when
 * the network is down. Failures are not counted, so the delay does not grow.
 */
package com.jalrator.shootbubble.ads;

import android.app.Activity;

import com.jalrator.shootbubble.adc.util.AdLog;
import com.jalrator.shootbubble.adc.util.DeviceUtils;
import com.google.android.gms.ads.AdListener;

class SimpleAdListener extends AdListener {
	private final Activity activity;
	
	SimpleAdListener(Activity parent){
		super();
		activity = parent;
	}

	@Override
	public void onAdClosed() {
		super.onAdClosed();
		AdManager.interstitialLoaded = false;
		AdLog.logWithTag("Ads.InterstitialAd","Google InterstitialAd onAdClosed...");
		// nextInt(2) gives a 2 or 3 second delay after closing.
		int seconds = 2 + AdManager.random.nextInt(2);
		AdLog.logWithTag("Ads.InterstitialAd","Preload ad for next request after " + seconds + " seconds!");
		// Cancelling any pending run before posting leaves a single scheduled run after a burst of
		// events.
		AdManager.handler.removeCallbacks(AdManager.startupTask);
		if (DeviceUtils.isNetworkConnected(activity)) {
			AdManager.handler.postDelayed(AdManager.startupTask, seconds * 1000L);
		} else {
			AdManager.handler.postDelayed(AdManager.startupTask, 1000 * 30L);
		}
		
	}

	@Override
	public void onAdFailedToLoad(int arg0) {
		super.onAdFailedToLoad(arg0);
		AdManager.interstitialLoaded = false;
		AdLog.logWithTag("Ads.InterstitialAd","Google InterstitialAd onAdFailedToLoad...");
		// nextInt(3) gives 3 to 5 seconds, the same range on every failure.
		int seconds = 3 + AdManager.random.nextInt(3);
		AdLog.logWithTag("Ads.InterstitialAd","Preload ad for next request after " + seconds + " seconds!");
		AdManager.handler.removeCallbacks(AdManager.startupTask);
		if (DeviceUtils.isNetworkConnected(activity)) {
			AdManager.handler.postDelayed(AdManager.startupTask, seconds * 1000L);
		} else {
			AdManager.handler.postDelayed(AdManager.startupTask, 1000 * 30L);
		}

	}

	@Override
	public void onAdLeftApplication() {
		super.onAdLeftApplication();
		// Leaving the app clears the flag without scheduling a new load.
		AdManager.interstitialLoaded = false;
		AdLog.logWithTag("Ads.InterstitialAd","Google InterstitialAd onAdLeftApplication...");
	}

	@Override
	public void onAdLoaded() {
		super.onAdLoaded();
		AdManager.interstitialLoaded = true;
		AdLog.logWithTag("Ads.InterstitialAd","Google InterstitialAd onAdLoaded..." + AdManager.interstitialAd.getAdUnitId());
	}

	@Override
	public void onAdOpened() {
		super.onAdOpened();
		AdManager.interstitialLoaded = false;
		AdLog.logWithTag("Ads.InterstitialAd","Google InterstitialAd onAdOpened...");
	}

}
