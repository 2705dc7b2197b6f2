// Plain stand-in for the Chartboost SDK (6-style delegate with More Apps, 8-style consent): not the real SDK.
package com.chartboost.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError.CBImpressionError;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

/**
 * Locations: a non-empty one caches. Every event goes to the one delegate set at that moment. With
 * auto caching on, a location is cached again after its ad closes.
 */
public final class Chartboost {
    public enum CBPIDataUseConsent { NO_BEHAVIORAL, YES_BEHAVIORAL }

    private static final Set<String> interstitials = new HashSet<>();
    private static final Set<String> rewardedVideos = new HashSet<>();
    private static final Set<String> moreApps = new HashSet<>();
    private static ChartboostDelegate delegate;
    private static boolean autoCacheAds = true;

    private Chartboost() {
    }

    public static String getSDKVersion() {
        return "8.0.3";
    }

    public static void setLoggingLevel(CBLogging.Level level) {
    }

    public static void restrictDataCollection(Context context, boolean restrict) {
    }

    public static void setPIDataUseConsent(Context context, CBPIDataUseConsent consent) {
    }

    public static void startWithAppId(Context context, String appId, String appSignature) {
        post(() -> notifyDelegate(ChartboostDelegate::didInitialize));
    }

    public static void setAutoCacheAds(boolean autoCache) {
        autoCacheAds = autoCache;
    }

    public static void setShouldPrefetchVideoContent(boolean prefetch) {
    }

    public static void setDelegate(ChartboostDelegate chartboostDelegate) {
        delegate = chartboostDelegate;
    }

    public static ChartboostDelegate getDelegate() {
        return delegate;
    }

    /**
     * These lifecycle calls, down to onDestroy, do nothing in this stub; the real SDK uses them to
     * follow the activity that shows its ads.
     */
    public static void onCreate(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    /** No ad view stays on screen here, so the back press is never consumed. */
    public static boolean onBackPressed() {
        return false;
    }

    public static void cacheInterstitial(String location) {
        post(() -> {
            if (isEmpty(location)) {
                notifyDelegate(d -> d.didFailToLoadInterstitial(location, CBImpressionError.INVALID_LOCATION));
            } else {
                interstitials.add(location);
                notifyDelegate(d -> d.didCacheInterstitial(location));
            }
        });
    }

    public static boolean hasInterstitial(String location) {
        return interstitials.contains(location);
    }

    public static void showInterstitial(String location) {
        post(() -> {
            if (!interstitials.remove(location)) {
                notifyDelegate(d -> d.didFailToLoadInterstitial(location, CBImpressionError.NO_AD_FOUND));
                return;
            }
            // All four events fire at once with nothing on screen; in the real SDK the dismiss and
            // close calls come only after the user closes the ad.
            notifyDelegate(d -> {
                d.willDisplayInterstitial(location);
                d.didDisplayInterstitial(location);
                d.didDismissInterstitial(location);
                d.didCloseInterstitial(location);
            });
            if (autoCacheAds) cacheInterstitial(location);
        });
    }

    public static void cacheRewardedVideo(String location) {
        post(() -> {
            if (isEmpty(location)) {
                notifyDelegate(d -> d.didFailToLoadRewardedVideo(location, CBImpressionError.INVALID_LOCATION));
            } else {
                rewardedVideos.add(location);
                notifyDelegate(d -> d.didCacheRewardedVideo(location));
            }
        });
    }

    public static boolean hasRewardedVideo(String location) {
        return rewardedVideos.contains(location);
    }

    public static void showRewardedVideo(String location) {
        post(() -> {
            if (!rewardedVideos.remove(location)) {
                notifyDelegate(d -> d.didFailToLoadRewardedVideo(location, CBImpressionError.NO_AD_FOUND));
                return;
            }
            notifyDelegate(d -> {
                d.didDisplayRewardedVideo(location);
                // The reward is always 1 here; the real SDK passes the amount set up for the app.
                d.didCompleteRewardedVideo(location, 1);
                d.didDismissRewardedVideo(location);
                d.didCloseRewardedVideo(location);
            });
            if (autoCacheAds) cacheRewardedVideo(location);
        });
    }

    public static void cacheMoreApps(String location) {
        post(() -> {
            if (isEmpty(location)) {
                notifyDelegate(d -> d.didFailToLoadMoreApps(location, CBImpressionError.INVALID_LOCATION));
            } else {
                moreApps.add(location);
                notifyDelegate(d -> d.didCacheMoreApps(location));
            }
        });
    }

    public static boolean hasMoreApps(String location) {
        return moreApps.contains(location);
    }

    public static void showMoreApps(String location) {
        post(() -> {
            if (!moreApps.remove(location)) {
                notifyDelegate(d -> d.didFailToLoadMoreApps(location, CBImpressionError.NO_AD_FOUND));
                return;
            }
            notifyDelegate(d -> {
                d.didDisplayMoreApps(location);
                d.didDismissMoreApps(location);
                d.didCloseMoreApps(location);
            });
            if (autoCacheAds) cacheMoreApps(location);
        });
    }

    private static boolean isEmpty(String location) {
        return location == null || location.isEmpty();
    }

    private static void notifyDelegate(Consumer<ChartboostDelegate> event) {
        ChartboostDelegate d = delegate;
        if (d != null) event.accept(d);
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
