// Plain stand-in for the AerServ SDK: not the real SDK.
package com.aerserv.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class AerServConfig {
    final String placement;
    private AerServEventListener listener;
    boolean preload;

    public AerServConfig(Context context, String placement) {
        this.placement = placement;
    }

    /**
     * Ignores the interval in this stub, unlike the AerServ SDK, where it sets the banner refresh
     * time in seconds.
     */
    public AerServConfig setRefreshInterval(int seconds) {
        return this;
    }

    public AerServConfig setEventListener(AerServEventListener listener) {
        this.listener = listener;
        return this;
    }

    public AerServConfig setPreload(boolean preload) {
        this.preload = preload;
        return this;
    }

    public AerServConfig setVerbose(boolean verbose) {
        return this;
    }

    boolean fills() {
        return placement != null && !placement.isEmpty();
    }

    /** Sends the events in order on the main looper. */
    void post(final AerServEvent... events) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (AerServEvent event : events) {
                if (listener != null) {
                    listener.onAerServEvent(event, new ArrayList<Object>());
                }
            }
        });
    }
}
