// Plain stand-in for the Verizon-style ad SDK API under com.pelvatix.ads: not the real SDK.
package com.pelvatix.ads.interstitialplacement;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pelvatix.ads.ErrorInfo;

import java.util.Map;

/** Shows once: shown then closed on the main looper; onError when shown again. */
public class InterstitialAd {
    private final InterstitialAdListener listener;
    private boolean shown;

    InterstitialAd(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void show(Context context) {
        final boolean again = shown;
        shown = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (again) {
                listener.onError(this, new ErrorInfo("Ad already shown"));
            } else {
                listener.onShown(this);
                listener.onClosed(this);
            }
        });
    }

    public interface InterstitialAdListener {
        void onError(InterstitialAd interstitialAd, ErrorInfo errorInfo);

        void onShown(InterstitialAd interstitialAd);

        void onClosed(InterstitialAd interstitialAd);

        void onClicked(InterstitialAd interstitialAd);

        void onAdLeftApplication(InterstitialAd interstitialAd);

        void onEvent(InterstitialAd interstitialAd, String source, String eventId, Map<String, Object> arguments);
    }
}
