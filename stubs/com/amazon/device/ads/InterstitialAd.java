// Plain stand-in for the Amazon Mobile Ads SDK: not the real SDK.
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private AdListener listener;
    private boolean ready;

    public InterstitialAd(Context context) {
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean loadAd(AdTargetingOptions options) {
        final String key = AdRegistration.appKey;
        new Handler(Looper.getMainLooper()).post(() -> {
            ready = key != null && !key.isEmpty();
            if (listener == null) {
                return;
            }
            if (ready) {
                listener.onAdLoaded(this, new AdProperties());
            } else {
                listener.onAdFailedToLoad(this, new AdError("No Fill: no app key"));
            }
        });
        return true;
    }

    public boolean isReady() {
        return ready;
    }

    /** Displays the ad if one is loaded; onAdDismissed follows on the main looper. */
    public boolean showAd() {
        if (!ready) {
            return false;
        }
        ready = false;
        // No ad is put on screen here and onAdDismissed is simply posted, whereas the real SDK
        // first shows a full-screen ad that the user closes.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onAdDismissed(this);
            }
        });
        return true;
    }
}
