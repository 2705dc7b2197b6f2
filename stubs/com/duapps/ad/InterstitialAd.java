// Plain stand-in for the DU Ad Platform SDK: not the real SDK.
package com.duapps.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** A placement id above 0 fills; otherwise onAdFail with NO_FILL. */
public class InterstitialAd {
    static final int NO_FILL = 1001;

    private final int pid;
    private AbsInterstitialListener listener;
    private boolean ready;

    public InterstitialAd(Context context, int pid, Type type) {
        this.pid = pid;
    }

    public void setInterstitialListener(AbsInterstitialListener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            ready = pid > 0;
            if (listener == null) {
                return;
            }
            if (ready) {
                listener.onAdReceive();
            } else {
                listener.onAdFail(NO_FILL);
            }
        });
    }

    public boolean isReadyToShow() {
        return ready;
    }

    /** Presented then dismissed on the main looper; onAdFail when nothing is loaded. */
    public void show() {
        final boolean shown = ready;
        ready = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (shown) {
                listener.onAdPresent();
                listener.onAdDismissed();
            } else {
                listener.onAdFail(NO_FILL);
            }
        });
    }

    public void destroy() {
        ready = false;
        listener = null;
    }

    public enum Type {
        SCREEN
    }
}
