// Stand-in for InMobi's IMInterstitial: a full-screen ad that never loads.
// Every load answers NO_FILL through the listener, posted on the main looper;
// show does nothing.
package com.inmobi.monetization;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class IMInterstitial {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private IMInterstitialListener listener;

    public IMInterstitial(Context context, String appId) {
    }

    public void setAppId(String appId) {
    }

    public void setIMInterstitialListener(IMInterstitialListener listener) {
        this.listener = listener;
    }

    public void loadInterstitial() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInterstitialFailed(IMInterstitial.this, IMErrorCode.NO_FILL);
                }
            }
        });
    }

    public void show() {
    }
}
