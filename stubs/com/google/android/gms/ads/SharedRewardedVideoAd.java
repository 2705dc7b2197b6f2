// Plain stand-in for the Google Mobile Ads SDK: not the real SDK.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

/** The shared rewarded video: an empty ad unit id gets no fill (code 3); show plays to the reward and closes. */
final class SharedRewardedVideoAd implements RewardedVideoAd {
    private RewardedVideoAdListener listener;
    private boolean loaded;

    @Override
    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadAd(String adUnitId, AdRequest request) {
        load(adUnitId);
    }

    @Override
    public void loadAd(String adUnitId, PublisherAdRequest request) {
        load(adUnitId);
    }

    private void load(String adUnitId) {
        final boolean fill = adUnitId != null && !adUnitId.isEmpty();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = fill;
                if (listener == null) return;
                if (fill) listener.onRewardedVideoAdLoaded();
                else listener.onRewardedVideoAdFailedToLoad(3);
            }
        });
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public void show() {
        if (!loaded) return;
        loaded = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The whole sequence, reward included, runs at once in one posted run. The real
                // SDK spreads these over playback and calls onRewardedVideoAdClosed when the user
                // closes it.
                if (listener != null) listener.onRewardedVideoAdOpened();
                if (listener != null) listener.onRewardedVideoStarted();
                if (listener != null) listener.onRewardedVideoCompleted();
                if (listener != null) listener.onRewarded(new RewardItem() {
                });
                if (listener != null) listener.onRewardedVideoAdClosed();
            }
        });
    }

    /**
     * Does nothing here; the real SDK pauses the ad.
     */
    @Override
    public void pause(Context context) {
    }

    @Override
    public void resume(Context context) {
    }

    @Override
    public void destroy(Context context) {
        listener = null;
        loaded = false;
    }
}
