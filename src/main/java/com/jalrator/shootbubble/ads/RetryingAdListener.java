/*
 * AdMob listener that tracks AdManager.interstitialLoaded and counts consecutive load failures in
 * AdManager.loadCount. On close or failure it replaces any pending AdManager.startupTask on
 * AdManager.handler with a newly delayed one. After a failure the delay grows by one second per
 * consecutive failure. Load, open, close and leave reset the count.
 */
package com.jalrator.shootbubble.ads;

import android.app.Activity;

import com.jalrator.shootbubble.adc.util.AdLog;
import com.jalrator.shootbubble.adc.util.DeviceUtils;
import com.google.android.gms.ads.AdListener;

class RetryingAdListener extends AdListener {
	private final Activity activity;
	
	RetryingAdListener(Activity parent){
		super();
		activity = parent;
	}

	@Override
	public void onAdClosed() {
		super.onAdClosed();
		AdManager.interstitialLoaded = false;
		AdManager.loadCount = 0;
		AdLog.logWithTag("Ads.InterstitialAd","Google InterstitialAd onAdClosed...");
		// nextInt(5) yields 0 to 4, giving a 6 to 10 second delay after closing.
		int seconds = 6 + AdManager.random.nextInt(5);
		AdLog.logWithTag("Ads.InterstitialAd","Preload ad for next request after " + seconds + " seconds!");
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
		// The count rises before the delay is computed, so even the first failure adds one second.
		++AdManager.loadCount;
		AdLog.logWithTag("Ads.InterstitialAd","Google InterstitialAd onAdFailedToLoad,already fail " + AdManager.loadCount + " times");
		
		// On the third failure in a row with nextInt returning 1, the delay is 5+1+3 = 9 seconds;
		// offline the delay is 30 plus the count, here 33 seconds.
		int seconds = 5 + AdManager.random.nextInt(3);
		seconds += AdManager.loadCount;
		AdLog.logWithTag("Ads.InterstitialAd","Preload ad for next request after " + seconds + " seconds!");
		AdManager.handler.removeCallbacks(AdManager.startupTask);
		if (DeviceUtils.isNetworkConnected(activity)) {
			AdManager.handler.postDelayed(AdManager.startupTask, seconds * 1000L);
		} else {
			// Unlike the other events, the offline delay here also grows with each failure.
			AdManager.handler.postDelayed(AdManager.startupTask, 1000 * (30L + AdManager.loadCount));
		}
	}

	@Override
	public void onAdLeftApplication() {
		super.onAdLeftApplication();
		AdManager.interstitialLoaded = false;
		AdManager.loadCount = 0;
		AdLog.logWithTag("Ads.InterstitialAd","Google InterstitialAd onAdLeftApplication...");
	}

	@Override
	public void onAdLoaded() {
		super.onAdLoaded();
		AdManager.interstitialLoaded = true;
		AdManager.loadCount = 0;
		AdLog.logWithTag("Ads.InterstitialAd","Google InterstitialAd onAdLoaded..." + AdManager.interstitialAd.getAdUnitId());
	}

	@Override
	public void onAdOpened() {
		super.onAdOpened();
		AdManager.interstitialLoaded = false;
		AdManager.loadCount = 0;
		AdLog.logWithTag("Ads.InterstitialAd","Google InterstitialAd onAdOpened...");
	}

}
