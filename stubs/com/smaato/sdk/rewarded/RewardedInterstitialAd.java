// Plain stand-in for the Smaato SDK's loaded rewarded ad: not the real SDK.
package com.smaato.sdk.rewarded;

import android.os.Handler;
import android.os.Looper;

/** Shows once: started, reward, closed; a second show reports an error. */
public class RewardedInterstitialAd {
    private final EventListener listener;
    private boolean available = true;

    RewardedInterstitialAd(EventListener listener) {
        this.listener = listener;
    }

    public boolean isAvailableForPresentation() {
        return available;
    }

    public void showAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!available) {
                listener.onAdError(this, RewardedError.AD_UNLOADED);
                return;
            }
            available = false;
            listener.onAdStarted(this);
            listener.onAdReward(this);
            listener.onAdClosed(this);
        });
    }
}
