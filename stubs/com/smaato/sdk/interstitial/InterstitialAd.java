// Plain stand-in for the Smaato SDK's loaded interstitial: not the real SDK.
package com.smaato.sdk.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/** Shows once: opened, impression, closed; a second show reports an error. */
public class InterstitialAd {
    private final EventListener listener;
    private boolean available = true;

    InterstitialAd(EventListener listener) {
        this.listener = listener;
    }

    public boolean isAvailableForPresentation() {
        return available;
    }

    public void showAd(Activity activity) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!available) {
                listener.onAdError(this, InterstitialError.AD_UNLOADED);
                return;
            }
            available = false;
            listener.onAdOpened(this);
            listener.onAdImpression(this);
            listener.onAdClosed(this);
        });
    }
}
