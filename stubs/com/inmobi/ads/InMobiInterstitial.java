// Plain stand-in for the InMobi SDK's interstitial (7-style nested listener and 9-style listeners.*): not the real SDK.
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.inmobi.ads.listeners.InterstitialAdEventListener;

import java.util.HashMap;
import java.util.Map;

/** A positive placement id fills; show reports displayed, rewards unlocked, dismissed. */
public class InMobiInterstitial {
    public interface InterstitialAdListener2 {
        void onAdLoadFailed(InMobiInterstitial ad, InMobiAdRequestStatus status);

        void onAdReceived(InMobiInterstitial ad);

        void onAdLoadSucceeded(InMobiInterstitial ad);

        void onAdRewardActionCompleted(InMobiInterstitial ad, Map<Object, Object> rewards);

        void onAdDisplayFailed(InMobiInterstitial ad);

        void onAdWillDisplay(InMobiInterstitial ad);

        void onAdDisplayed(InMobiInterstitial ad);

        void onAdInteraction(InMobiInterstitial ad, Map<Object, Object> params);

        void onAdDismissed(InMobiInterstitial ad);

        void onUserLeftApplication(InMobiInterstitial ad);
    }

    private final long placementId;
    private final InterstitialAdEventListener listener;
    private boolean ready;

    public InMobiInterstitial(Context context, long placementId, InterstitialAdListener2 listener) {
        this(context, placementId, forward(listener));
    }

    public InMobiInterstitial(Context context, long placementId, InterstitialAdEventListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void load() {
        post(() -> {
            // A positive placement id is the only condition for fill; nothing is fetched from a
            // server.
            if (placementId > 0) {
                ready = true;
                listener.onAdLoadSucceeded(this);
            } else {
                listener.onAdLoadFailed(this, InMobiAdRequestStatus.invalidPlacement(placementId));
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        post(() -> {
            if (!ready) {
                listener.onAdDisplayFailed(this);
                return;
            }
            ready = false;
            // Displayed, rewards unlocked with an empty map, and dismissed come in one post with
            // nothing shown on screen, where the real SDK keeps the ad open until the user
            // dismisses it.
            listener.onAdDisplayed(this);
            listener.onRewardsUnlocked(this, new HashMap<>());
            listener.onAdDismissed(this);
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** The 7-style listener, fed from the events that the stand-in raises. */
    private static InterstitialAdEventListener forward(final InterstitialAdListener2 l) {
        // Click and leave-app events (onAdInteraction, onUserLeftApplication) never reach the
        // wrapped listener in this stub.
        return new InterstitialAdEventListener() {
            @Override
            public void onAdLoadSucceeded(InMobiInterstitial ad) {
                l.onAdReceived(ad);
                l.onAdLoadSucceeded(ad);
            }

            @Override
            public void onAdLoadFailed(InMobiInterstitial ad, InMobiAdRequestStatus status) {
                l.onAdLoadFailed(ad, status);
            }

            @Override
            public void onAdDisplayed(InMobiInterstitial ad) {
                l.onAdWillDisplay(ad);
                l.onAdDisplayed(ad);
            }

            @Override
            public void onAdDisplayFailed(InMobiInterstitial ad) {
                l.onAdDisplayFailed(ad);
            }

            @Override
            public void onRewardsUnlocked(InMobiInterstitial ad, Map<Object, Object> rewards) {
                l.onAdRewardActionCompleted(ad, rewards);
            }

            @Override
            public void onAdDismissed(InMobiInterstitial ad) {
                l.onAdDismissed(ad);
            }
        };
    }
}
