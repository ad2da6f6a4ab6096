/*
 * Listens to one interstitial ad and shows it as soon as it finishes loading, logging each
 * lifecycle callback under the "Ads.InterstitialAd" tag after calling the AdListener superclass.
 */
package com.jalrator.shootbubble.ads;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import com.jalrator.shootbubble.adc.util.AdLog;

class InterstitialAdListener extends AdListener {
    private final InterstitialAd interstitialAd;

    /**
     * Keeps the ad this listener is attached to, so onAdLoaded can show that same instance.
     */
    InterstitialAdListener(InterstitialAd interstitialAd) {
        this.interstitialAd = interstitialAd;
    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();
        AdLog.logWithTag("Ads.InterstitialAd", "tmp onAdClosed");
    }

    @Override
    public void onAdFailedToLoad(int i) {
        super.onAdFailedToLoad(i);
        AdLog.logWithTag("Ads.InterstitialAd", "tmp onAdFailedToLoad");
    }

    @Override
    public void onAdLeftApplication() {
        super.onAdLeftApplication();
        AdLog.logWithTag("Ads.InterstitialAd", "tmp onAdLeftApplication");
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        AdLog.logWithTag("Ads.InterstitialAd", "tmp onAdLoaded");
        // Checks isLoaded again before show, so show is only called on an ad that reports itself
        // ready.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    @Override
    public void onAdOpened() {
        super.onAdOpened();
        AdLog.logWithTag("Ads.InterstitialAd", "tmp onAdOpened");
    }
}
