// Plain stand-in for the HyprMX SDK: not the real SDK.
package com.hyprmx.android.sdk.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hyprmx.android.sdk.consent.ConsentStatus;
import com.hyprmx.android.sdk.placement.Placement;

/** Initialization succeeds with a non-empty distributor id. */
public final class HyprMX {
    public static final HyprMX INSTANCE = new HyprMX();

    private HyprMX() {
    }

    public void initialize(Context context, String distributorId, String userId, ConsentStatus consentStatus,
                           final HyprMXIf.HyprMXInitializationListener listener) {
        // Only the distributor id decides success; the user id and consent are ignored and nothing
        // is contacted.
        final boolean ok = distributorId != null && !distributorId.isEmpty();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (ok) {
                listener.initializationComplete();
            } else {
                listener.initializationFailed();
            }
        });
    }

    public Placement getPlacement(String placementName) {
        return new Placement(placementName);
    }
}
