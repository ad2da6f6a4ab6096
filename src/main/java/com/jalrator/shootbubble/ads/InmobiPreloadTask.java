/*
 * Background task that logs its thread's name, then may start loading the shared interstitial held
 * in AdManager.
 */
package com.jalrator.shootbubble.ads;

import com.jalrator.shootbubble.adc.util.AdLog;

class InmobiPreloadTask implements Runnable {
	
	/**
	 * 预加载inmobi广告
	 */
	InmobiPreloadTask(){
	}

	@Override
	public void run() {
		String n = Thread.currentThread().getName();
		AdLog.logWithTag("Ads.RequestThread",n+"-Inmobi");
		// Loading is skipped when no interstitial is set or when preferImInterstitial is true.
		if (AdManager.imInterstitial != null && !AdManager.preferImInterstitial) {
			AdLog.logWithTag("Ads.Inmobi","preloadAd inmobiInterstitialAd ");
			AdManager.imInterstitial.loadInterstitial();
		}

	}

}
