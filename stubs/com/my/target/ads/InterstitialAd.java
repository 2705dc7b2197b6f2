// Plain stand-in for the myTarget SDK: not the real SDK.
package com.my.target.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** A slot id of 0 or less gets no ad ("No ad"); show displays, completes the video and dismisses. */
public class InterstitialAd {
    private final int slotId;
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(int slotId, Context context) {
        this.slotId = slotId;
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /**
     * In this stub, fill hangs only on a positive slot id, and no ad is requested, unlike
     * myTarget, which asks its servers for an ad.
     */
    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = slotId > 0;
                if (listener == null) return;
                if (loaded) listener.onLoad(InterstitialAd.this);
                else listener.onNoAd("No ad", InterstitialAd.this);
            }
        });
    }

    /** With nothing loaded, nothing happens. */
    public void show() {
        if (!loaded) return;
        loaded = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onDisplay(InterstitialAd.this);
                if (listener != null) listener.onVideoCompleted(InterstitialAd.this);
                if (listener != null) listener.onDismiss(InterstitialAd.this);
            }
        });
    }

    public void destroy() {
        loaded = false;
    }

    public interface InterstitialAdListener {
        void onLoad(InterstitialAd ad);

        void onNoAd(String reason, InterstitialAd ad);

        void onClick(InterstitialAd ad);

        void onDisplay(InterstitialAd ad);

        void onDismiss(InterstitialAd ad);

        void onVideoCompleted(InterstitialAd ad);
    }
}
