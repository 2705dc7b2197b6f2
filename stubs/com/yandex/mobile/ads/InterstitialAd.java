// Plain stand-in for the Yandex Mobile Ads SDK: not the real SDK.
package com.yandex.mobile.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** An empty block id gets no fill (code 4); with nothing loaded, show does nothing. */
public class InterstitialAd {
    private String blockId;
    private InterstitialEventListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setBlockId(String blockId) {
        this.blockId = blockId;
    }

    public void setInterstitialEventListener(InterstitialEventListener listener) {
        this.listener = listener;
    }

    /**
     * The request is ignored and fill depends only on a non-empty block id, unlike the real SDK,
     * which requests an ad from its network.
     */
    public void loadAd(AdRequest request) {
        final boolean fill = blockId != null && !blockId.isEmpty();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = fill;
                if (listener == null) return;
                if (fill) listener.onInterstitialLoaded();
                else listener.onInterstitialFailedToLoad(new AdRequestError(4, "no fill"));
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onInterstitialShown();
                if (listener != null) listener.onAdOpened();
                if (listener != null) listener.onAdClosed();
                if (listener != null) listener.onInterstitialDismissed();
            }
        });
    }

    public void destroy() {
        loaded = false;
        listener = null;
    }
}
