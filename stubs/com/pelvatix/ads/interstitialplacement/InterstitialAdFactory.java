// Plain stand-in for the Verizon-style ad SDK API under com.pelvatix.ads: not the real SDK.
package com.pelvatix.ads.interstitialplacement;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pelvatix.ads.ErrorInfo;

/** A non-empty placement id fills. */
public class InterstitialAdFactory {
    private final String placementId;
    private final InterstitialAdFactoryListener listener;

    public InterstitialAdFactory(Context context, String placementId, InterstitialAdFactoryListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void load(final InterstitialAd.InterstitialAdListener adListener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (placementId == null || placementId.isEmpty()) {
                listener.onError(this, new ErrorInfo("No fill for placement"));
            } else {
                listener.onLoaded(this, new InterstitialAd(adListener));
            }
        });
    }

    public interface InterstitialAdFactoryListener {
        void onLoaded(InterstitialAdFactory interstitialAdFactory, InterstitialAd interstitialAd);

        void onCacheLoaded(InterstitialAdFactory interstitialAdFactory, int numRequested, int numReceived);

        void onCacheUpdated(InterstitialAdFactory interstitialAdFactory, int cacheSize);

        void onError(InterstitialAdFactory interstitialAdFactory, ErrorInfo errorInfo);
    }
}
