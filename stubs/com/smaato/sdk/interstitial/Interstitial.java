// Plain stand-in for the Smaato SDK's interstitial loader: not the real SDK.
package com.smaato.sdk.interstitial;

import android.os.Handler;
import android.os.Looper;

public final class Interstitial {
    private Interstitial() {
    }

    /** A non-empty ad space id fills. */
    public static void loadAd(String adSpaceId, EventListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adSpaceId == null || adSpaceId.isEmpty()) {
                listener.onAdFailedToLoad(new InterstitialRequestError(InterstitialError.INVALID_REQUEST));
            } else {
                listener.onAdLoaded(new InterstitialAd(listener));
            }
        });
    }
}
