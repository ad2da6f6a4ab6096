/*
 * Logs each lifecycle callback of a Google Mobile Ads banner under the "Ads.Banner" tag, calling
 * the AdListener superclass first in every override; no callback changes any ad state.
 */
package com.jalrator.shootbubble.ads;

import com.google.android.gms.ads.AdListener;

import com.jalrator.shootbubble.adc.util.AdLog;

class BannerAdListener extends AdListener {
    @Override
    public void onAdClosed() {
        super.onAdClosed();
        AdLog.logWithTag("Ads.Banner", "Google Banner onAdClosed...");
    }

    @Override
    public void onAdFailedToLoad(int i) {
        super.onAdFailedToLoad(i);
        AdLog.logWithTag("Ads.Banner", "Google Banner onAdFailedToLoad...");
    }

    @Override
    public void onAdLeftApplication() {
        super.onAdLeftApplication();
        AdLog.logWithTag("Ads.Banner", "Google Banner onAdLeftApplication...");
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        // The loaded message reads the unit id from the static AdManager.bannerAd field, so that
        // field must be set before this listener receives onAdLoaded.
        AdLog.logWithTag("Ads.Banner", "Google Banner onAdLoaded,ad unit id:" + AdManager.bannerAd.getAdUnitId());
    }

    @Override
    public void onAdOpened() {
        super.onAdOpened();
        AdLog.logWithTag("Ads.Banner", "Google Banner onAdOpened...");

    }
}
