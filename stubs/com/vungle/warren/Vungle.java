// Plain stand-in for the Vungle SDK (init, load, play, native ads): not the real SDK.
package com.vungle.warren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.vungle.warren.error.VungleException;

import java.util.HashSet;
import java.util.Set;

public final class Vungle {
    public enum Consent { OPTED_IN, OPTED_OUT }

    private static final int NO_AD = 1;
    private static final int NOT_INITIALIZED = 9;

    private static final Set<String> loaded = new HashSet<>();
    private static Context appContext;
    private static boolean initialized;

    private Vungle() {
    }

    /**
     * The app id is ignored and onSuccess is posted without any check, unlike the real SDK, which
     * uses the id to register the app and can report a failed start through the error callback.
     */
    public static void init(String appId, Context context, InitCallback callback) {
        appContext = context.getApplicationContext();
        post(() -> {
            initialized = true;
            callback.onSuccess();
        });
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Empty body: consent is not recorded in this stub, unlike the real SDK, which stores it.
     */
    public static void updateConsentStatus(Consent consent, String consentMessageVersion) {
    }

    public static void loadAd(String placementId, LoadAdCallback callback) {
        post(() -> {
            VungleException error = check(placementId);
            if (error != null) {
                callback.onError(placementId, error);
            } else {
                loaded.add(placementId);
                callback.onAdLoad(placementId);
            }
        });
    }

    public static boolean canPlayAd(String placementId) {
        return loaded.contains(placementId);
    }

    public static void playAd(String placementId, AdConfig config, PlayAdCallback callback) {
        post(() -> {
            if (!initialized || !loaded.remove(placementId)) {
                callback.onError(placementId, initialized
                        ? new VungleException(NO_AD, "no ad loaded for placement " + placementId)
                        : new VungleException(NOT_INITIALIZED, "Vungle is not initialized"));
                return;
            }
            callback.onAdStart(placementId);
            callback.onAdRewarded(placementId);
            callback.onAdEnd(placementId, true, false);
            callback.onAdEnd(placementId);
        });
    }

    /** Returns the native ad at once for a valid placement; otherwise null, and the error comes to the callback. */
    public static VungleNativeAd getNativeAd(String placementId, AdConfig config, PlayAdCallback callback) {
        VungleException error = check(placementId);
        if (error != null) {
            post(() -> callback.onError(placementId, error));
            return null;
        }
        return new VungleNativeAd(appContext);
    }

    private static VungleException check(String placementId) {
        if (!initialized) {
            return new VungleException(NOT_INITIALIZED, "Vungle is not initialized");
        }
        if (placementId == null || placementId.isEmpty()) {
            return new VungleException(NO_AD, "empty placement id");
        }
        return null;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
