// Plain stand-in for the HyprMX SDK: not the real SDK.
package com.hyprmx.android.sdk.placement;

import android.os.Handler;
import android.os.Looper;

import com.hyprmx.android.sdk.core.HyprMXErrors;

/** A non-empty placement name fills. */
public class Placement {
    private final String name;
    private RewardedPlacementListener listener;
    private boolean available;

    public Placement(String name) {
        this.name = name;
    }

    public Placement setPlacementListener(RewardedPlacementListener listener) {
        this.listener = listener;
        return this;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            // Fill depends only on a non-empty name; nothing is fetched.
            available = name != null && !name.isEmpty();
            if (listener == null) {
                return;
            }
            if (available) {
                listener.onAdAvailable(this);
            } else {
                listener.onAdNotAvailable(this);
            }
        });
    }

    public boolean isAdAvailable() {
        return available;
    }

    /** Started, rewarded, closed (finished) on the main looper; a display error when nothing is loaded. */
    public void showAd() {
        final boolean shown = available;
        available = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (shown) {
                listener.onAdStarted(this);
                // The reward name and amount are fixed here rather than coming from the
                // placement's setup.
                listener.onAdRewarded(this, "reward", 1);
                listener.onAdClosed(this, true);
            } else {
                listener.onAdDisplayError(this, HyprMXErrors.NO_FILL);
            }
        });
    }
}
