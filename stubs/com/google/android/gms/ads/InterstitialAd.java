// Stand-in for the ad SDK's InterstitialAd (no ad service is rebuilt here): loadAd reaches no server
// and reports a load on the main thread, and show shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
        // Always reports success; the real SDK fetches and can fail.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void show() {
    }
}
