// Plain stand-in for the Unity Ads SDK: not the real SDK.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Placements load by themselves once the SDK is initialized with a non-empty game id. With no
 * server config, a placement is known once the code names it (isReady, show): a known non-empty
 * placement becomes ready (onUnityAdsReady), stays ready until shown, and loads again after a show.
 * An empty game id fails to initialize (INITIALIZE_FAILED).
 */
public final class UnityAds {
    private static final Set<IUnityAdsListener> listeners = new LinkedHashSet<>();
    /** Known placements: true when ready. */
    private static final Map<String, Boolean> placements = new LinkedHashMap<>();
    private static boolean initialized;

    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    public enum UnityAdsError { INITIALIZE_FAILED, SHOW_ERROR }

    public enum PlacementState { }

    private UnityAds() {
    }

    public static String getVersion() {
        return "3.2.0";
    }

    public static void setDebugMode(boolean debugMode) {
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void initialize(Activity activity, String gameId, IUnityAdsListener listener) {
        initialize(activity, gameId, listener, false);
    }

    public static void initialize(Activity activity, final String gameId, IUnityAdsListener listener, boolean testMode) {
        addListener(listener);
        if (gameId == null || gameId.isEmpty()) {
            post(new Runnable() {
                @Override
                public void run() {
                    for (IUnityAdsListener l : copy()) l.onUnityAdsError(UnityAdsError.INITIALIZE_FAILED, "empty game id");
                }
            });
            return;
        }
        initialized = true;
        for (String placementId : placements.keySet()) load(placementId);
    }

    public static void addListener(IUnityAdsListener listener) {
        if (listener != null) listeners.add(listener);
    }

    public static void removeListener(IUnityAdsListener listener) {
        listeners.remove(listener);
    }

    public static boolean isReady(String placementId) {
        if (placementId == null || placementId.isEmpty()) return false;
        Boolean ready = placements.get(placementId);
        if (ready == null) {
            placements.put(placementId, false);
            if (initialized) load(placementId);
            return false;
        }
        return ready;
    }

    public static void show(Activity activity, final String placementId) {
        if (!isReady(placementId)) {
            post(new Runnable() {
                @Override
                public void run() {
                    for (IUnityAdsListener l : copy()) l.onUnityAdsError(UnityAdsError.SHOW_ERROR, "placement " + placementId + " is not ready");
                }
            });
            return;
        }
        placements.put(placementId, false);
        post(new Runnable() {
            @Override
            public void run() {
                for (IUnityAdsListener l : copy()) l.onUnityAdsStart(placementId);
                for (IUnityAdsListener l : copy()) l.onUnityAdsFinish(placementId, FinishState.COMPLETED);
                // Ready again only from a post made after the finish has run.
                load(placementId);
            }
        });
    }

    private static void load(final String placementId) {
        post(new Runnable() {
            @Override
            public void run() {
                placements.put(placementId, true);
                for (IUnityAdsListener l : copy()) l.onUnityAdsReady(placementId);
            }
        });
    }

    private static ArrayList<IUnityAdsListener> copy() {
        return new ArrayList<>(listeners);
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
