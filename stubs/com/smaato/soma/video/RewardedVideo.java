// Plain stand-in for the legacy Smaato SDK's rewarded video: not the real SDK.
package com.smaato.soma.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.smaato.soma.AdSettings;

/** A positive adspace id fills; show reports will-show, started, completed, will-close; showing nothing fails. */
public class RewardedVideo {
    private final AdSettings adSettings = new AdSettings();
    private RewardedVideoListener listener;
    private boolean ready;

    public RewardedVideo(Context context) {
    }

    public AdSettings getAdSettings() {
        return adSettings;
    }

    public void setRewardedVideoListener(RewardedVideoListener listener) {
        this.listener = listener;
    }

    public void asyncLoadNewBanner() {
        post(() -> {
            ready = adSettings.getAdspaceId() > 0;
            if (listener == null) return;
            if (ready) listener.onReadyToShow();
            else listener.onFailedToLoadAd();
        });
    }

    public boolean isVideoPlayable() {
        return ready;
    }

    public void show() {
        post(() -> {
            boolean wasReady = ready;
            ready = false;
            if (listener == null) return;
            if (!wasReady) {
                listener.onFailedToLoadAd();
                return;
            }
            // No video plays here: these fire back to back and the quartile callbacks are never
            // called, unlike the Smaato player.
            listener.onWillShow();
            listener.onRewardedVideoStarted();
            listener.onRewardedVideoCompleted();
            listener.onWillClose();
        });
    }

    public void destroy() {
        listener = null;
        ready = false;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
