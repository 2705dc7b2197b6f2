// Plain stand-in for the Smaato SDK's rewarded loader: not the real SDK.
package com.smaato.sdk.rewarded;

import android.os.Handler;
import android.os.Looper;

public final class RewardedInterstitial {
    private RewardedInterstitial() {
    }

    /** A non-empty ad space id fills. */
    public static void loadAd(String adSpaceId, EventListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adSpaceId == null || adSpaceId.isEmpty()) {
                listener.onAdFailedToLoad(new RewardedRequestError(RewardedError.INVALID_REQUEST));
            } else {
                listener.onAdLoaded(new RewardedInterstitialAd(listener));
            }
        });
    }
}
