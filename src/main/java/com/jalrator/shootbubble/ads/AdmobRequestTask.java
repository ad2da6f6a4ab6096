/*
 * Builds and submits an AdMob interstitial load request, but only while AdManager reports that no
 * interstitial is loaded. Location and keyword targeting are added only when AdConstants enables
 * targeting, and the finished request goes to the shared AdManager.interstitialAd.
 */
package com.jalrator.shootbubble.ads;

import android.app.Activity;
import android.location.Location;

import com.jalrator.shootbubble.adc.util.AdLog;
import com.jalrator.shootbubble.adc.util.DeviceUtils;
import com.google.android.gms.ads.AdRequest;

class AdmobRequestTask implements Runnable {
	private final Activity activity;
	
	AdmobRequestTask(Activity parent){
		activity = parent;
	}

	@Override
	public void run() {
		String n = Thread.currentThread().getName();
		AdLog.logWithTag("Ads.RequestThread",n+"-Admob");
		// The listeners in this package set this flag on load and clear it on open, close, leave
		// or failure, so a loaded ad is never requested again.
		if(AdManager.interstitialLoaded)
			return;
		
		AdRequest.Builder builder = new AdRequest.Builder();
		
		if(AdConstants.targetingEnabled && AdConstants.locationEnabled){
			Location loc = DeviceUtils.getLastLocation(activity);
			// A null last location just leaves the request without location targeting.
			if(loc != null)
				builder.setLocation(loc);
		}
		
		// A null keyword list is skipped, so only location targeting can apply.
		if(AdConstants.targetingEnabled && AdConstants.AD_OPT_KEYWORDS_CONFIG != null)
			for(String s:AdConstants.AD_OPT_KEYWORDS_CONFIG)
				builder.addKeyword(s);
		
		AdRequest adRequest = builder.build();
		AdLog.logWithTag("Ads.InterstitialAd","keywords:" + adRequest.getKeywords());
		AdLog.logWithTag("Ads.InterstitialAd","location:" + adRequest.getLocation());
		AdManager.interstitialAd.loadAd(adRequest);

	}

}
