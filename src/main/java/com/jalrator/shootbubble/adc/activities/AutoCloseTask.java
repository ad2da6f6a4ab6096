/*
 * Runnable that closes the ad with "auto" and false, but only when the activity's adTag is null or
 * empty.
 */
package com.jalrator.shootbubble.adc.activities;

import android.text.TextUtils;

class AutoCloseTask implements Runnable {
    final AdMainActivity activity;
    
    AutoCloseTask(AdMainActivity mainActivity) {
        this.activity = mainActivity;
    }
    
    @Override
    public void run() {
        // A non-empty adTag makes this run do nothing and leaves the ad open.
        if (TextUtils.isEmpty(this.activity.adTag)) {
            this.activity.closeAd("auto", false);
        }
    }
}
