// Plain stand-in for the InMobi SDK's native ad: not the real SDK.
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.inmobi.ads.listeners.NativeAdEventListener;

/** A positive placement id fills with a plain title and description and no icon. */
public class InMobiNative {
    private final long placementId;
    private NativeAdEventListener listener;
    private boolean loaded;

    public InMobiNative(Context context, long placementId, NativeAdEventListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            if (placementId > 0) {
                loaded = true;
                listener.onAdLoadSucceeded(this);
            } else {
                listener.onAdLoadFailed(this, InMobiAdRequestStatus.invalidPlacement(placementId));
            }
        });
    }

    public String getAdTitle() {
        return loaded ? "InMobi" : null;
    }

    public String getAdDescription() {
        return loaded ? "InMobi native ad" : null;
    }

    public String getAdIconUrl() {
        return null;
    }

    public void destroy() {
        listener = null;
        loaded = false;
    }
}
