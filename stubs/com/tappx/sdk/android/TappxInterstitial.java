// Plain stand-in for the Tappx SDK: not the real SDK.
package com.tappx.sdk.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** A non-empty app key fills; with auto-show on, a loaded ad shows itself. */
public class TappxInterstitial {
    private final String appKey;
    private TappxInterstitialListener listener;
    private boolean autoShow = true;
    private boolean ready;

    public TappxInterstitial(Context context, String appKey) {
        this.appKey = appKey;
    }

    public void setAutoShowWhenReady(boolean autoShow) {
        this.autoShow = autoShow;
    }

    public void setListener(TappxInterstitialListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            ready = appKey != null && !appKey.isEmpty();
            if (listener != null) {
                if (ready) {
                    listener.onInterstitialLoaded(this);
                } else {
                    listener.onInterstitialLoadFailed(this, TappxAdError.NO_FILL);
                }
            }
            if (ready && autoShow) {
                show();
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    /** Shown then dismissed on the main looper; nothing when no ad is loaded. */
    public void show() {
        if (!ready) {
            return;
        }
        ready = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onInterstitialShown(this);
                listener.onInterstitialDismissed(this);
            }
        });
    }

    public void destroy() {
        ready = false;
        listener = null;
    }
}
