// Plain stand-in for the AppMonet SDK: not the real SDK.
package com.monet.bidder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AppMonetInterstitial {
    private final String adUnitId;
    private InterstitialAdListener listener;
    private boolean ready;

    public AppMonetInterstitial(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /**
     * In this stub, fill depends only on a non-empty ad unit id, and no ad is requested, unlike
     * the AppMonet SDK, which asks its servers for an ad.
     */
    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            ready = adUnitId != null && !adUnitId.isEmpty();
            if (listener == null) {
                return;
            }
            if (ready) {
                listener.onInterstitialLoaded(this);
            } else {
                listener.onInterstitialFailed(this, AppMonetErrorCode.NO_FILL);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    /** Shown then dismissed on the main looper; a failure when nothing is loaded. */
    public void show() {
        final boolean shown = ready;
        ready = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (shown) {
                listener.onInterstitialShown(this);
                listener.onInterstitialDismissed(this);
            } else {
                listener.onInterstitialFailed(this, AppMonetErrorCode.NO_FILL);
            }
        });
    }

    public void destroy() {
        ready = false;
        listener = null;
    }

    public interface InterstitialAdListener {
        void onInterstitialLoaded(AppMonetInterstitial interstitial);

        void onInterstitialFailed(AppMonetInterstitial interstitial, AppMonetErrorCode errorCode);

        void onInterstitialShown(AppMonetInterstitial interstitial);

        void onInterstitialClicked(AppMonetInterstitial interstitial);

        void onInterstitialDismissed(AppMonetInterstitial interstitial);
    }
}
