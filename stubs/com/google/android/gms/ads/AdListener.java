// Stand-in for Google Mobile Ads' AdListener: callbacks for an ad's load and
// display events. Every method is empty; callers override the ones they need.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}
