// Plain stand-in for the Hillsmobi SDK: not the real SDK.
package com.hillsmobi.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hillsmobi.HillsmobiAdError;

public class InterstitialAd {
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            // Fill depends only on a non-empty placement id; no request is sent.
            loaded = placementId != null && !placementId.isEmpty();
            if (listener == null) {
                return;
            }
            if (loaded) {
                listener.onAdLoaded(placementId);
            } else {
                listener.onError(new HillsmobiAdError("no fill: empty placement id"));
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Impression then closed on the main looper; onError when nothing is loaded. */
    public void showAd() {
        final boolean shown = loaded;
        loaded = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (shown) {
                // Impression and closed come together with nothing displayed, and adClicked is
                // never raised in this stub.
                listener.adImpression();
                listener.adClosed();
            } else {
                listener.onError(new HillsmobiAdError("no ad loaded"));
            }
        });
    }

    public void destroy() {
        loaded = false;
        listener = null;
    }
}
