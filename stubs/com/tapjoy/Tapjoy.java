// Plain stand-in for the Tapjoy SDK: not the real SDK.
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Hashtable;

/** Connecting succeeds with a non-empty SDK key. */
public final class Tapjoy {
    private static volatile boolean sConnected;

    private Tapjoy() {
    }

    public static boolean connect(Context context, final String sdkKey, Hashtable<String, Object> flags,
                                  final TJConnectListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // This stub only checks that the key is non-empty and sends no network request, unlike
            // Tapjoy, which contacts its servers.
            sConnected = sdkKey != null && !sdkKey.isEmpty();
            if (listener == null) {
                return;
            }
            if (sConnected) {
                listener.onConnectSuccess();
            } else {
                listener.onConnectFailure();
            }
        });
        return true;
    }

    public static boolean isConnected() {
        return sConnected;
    }

    public static TJPlacement getPlacement(String placementName, TJPlacementListener listener) {
        return new TJPlacement(placementName, listener);
    }

    public static void onActivityStart(Activity activity) {
    }

    public static void onActivityStop(Activity activity) {
    }
}
