// Plain stand-in for the AdColony SDK (configure, requests, reward listener): not the real SDK.
package com.adcolony.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class AdColony {
    private static AdColonyRewardListener rewardListener;

    private AdColony() {
    }

    /**
     * Does nothing in this stub, unlike the AdColony SDK, which configure sets up for the app id
     * and zones.
     */
    public static void configure(Context context, AdColonyAppOptions options, String appId, String... zoneIds) {
    }

    /** A non-empty zone id fills. */
    public static void requestInterstitial(String zoneId, AdColonyInterstitialListener listener, AdColonyAdOptions options) {
        post(() -> {
            if (zoneId == null || zoneId.isEmpty()) {
                listener.onRequestNotFilled(new AdColonyZone(zoneId));
            } else {
                listener.onRequestFilled(new AdColonyInterstitial(zoneId, listener));
            }
        });
    }

    public static void setRewardListener(AdColonyRewardListener listener) {
        rewardListener = listener;
    }

    public static void removeRewardListener() {
        rewardListener = null;
    }

    static AdColonyRewardListener getRewardListener() {
        return rewardListener;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
