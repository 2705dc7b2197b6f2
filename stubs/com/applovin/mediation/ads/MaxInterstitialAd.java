// Plain stand-in for the AppLovin MAX SDK: not the real SDK.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;

/** An empty ad unit id fails with 204 (no fill); showing with nothing loaded fails to display (-1). */
public class MaxInterstitialAd {
    private final String adUnitId;
    private MaxAdListener listener;
    private MaxAd loaded;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                boolean fill = adUnitId != null && !adUnitId.isEmpty();
                loaded = fill ? new MaxAd() {
                } : null;
                if (listener == null) return;
                if (fill) listener.onAdLoaded(loaded);
                else listener.onAdLoadFailed(adUnitId, 204);
            }
        });
    }

    public void showAd() {
        final MaxAd ad = loaded;
        loaded = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (ad == null) {
                    listener.onAdDisplayFailed(null, -1);
                    return;
                }
                // Displayed and hidden follow at once with nothing on screen, and onAdClicked
                // never comes; the real SDK calls onAdHidden only after the user closes the ad.
                listener.onAdDisplayed(ad);
                listener.onAdHidden(ad);
            }
        });
    }
}
