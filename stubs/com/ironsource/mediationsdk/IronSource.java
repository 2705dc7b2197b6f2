// Plain stand-in for the ironSource SDK: not the real SDK.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.OfferwallListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Init with a non-empty app key makes the ad units given (all when none is given) work: the
 * rewarded video and the offer wall become available by themselves, interstitials and banners fill
 * when loaded. Without it, loads fail (508, init failed) and the rewarded video and the offer wall
 * report unavailable. The rewarded video is available again after each show; the offer wall stays
 * available. Showing with nothing ready fails (509, no ads to show).
 */
public final class IronSource {
    public enum AD_UNIT { REWARDED_VIDEO, INTERSTITIAL, OFFERWALL, BANNER }

    private static List<AD_UNIT> units = Collections.emptyList();
    private static InterstitialListener interstitialListener;
    private static RewardedVideoListener rewardedVideoListener;
    private static OfferwallListener offerwallListener;
    private static boolean interstitialReady;
    private static boolean rewardedVideoAvailable;
    private static boolean offerwallAvailable;

    private IronSource() {
    }

    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
        boolean ok = appKey != null && !appKey.isEmpty();
        units = ok ? Arrays.asList(adUnits.length == 0 ? AD_UNIT.values() : adUnits) : Collections.<AD_UNIT>emptyList();
        if (!ok || units.contains(AD_UNIT.REWARDED_VIDEO)) setRewardedVideoAvailable(ok);
        if (!ok || units.contains(AD_UNIT.OFFERWALL)) {
            offerwallAvailable = ok;
            post(new Runnable() {
                @Override
                public void run() {
                    if (offerwallListener != null) offerwallListener.onOfferwallAvailable(offerwallAvailable);
                }
            });
        }
    }

    private static void setRewardedVideoAvailable(final boolean available) {
        rewardedVideoAvailable = available;
        post(new Runnable() {
            @Override
            public void run() {
                if (rewardedVideoListener != null) rewardedVideoListener.onRewardedVideoAvailabilityChanged(available);
            }
        });
    }

    /**
     * Consent, user id and adapter debug settings are ignored in this stub, unlike the real SDK,
     * which applies them.
     */
    public static void setConsent(boolean consent) {
    }

    public static void setUserId(String userId) {
    }

    public static void setAdaptersDebug(boolean enabled) {
    }

    /**
     * Does nothing here, while the real SDK expects both lifecycle calls from each activity to
     * pause and resume its ad work.
     */
    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void removeInterstitialListener() {
        interstitialListener = null;
    }

    public static void loadInterstitial() {
        final boolean fill = units.contains(AD_UNIT.INTERSTITIAL);
        post(new Runnable() {
            @Override
            public void run() {
                interstitialReady = fill;
                if (interstitialListener == null) return;
                if (fill) interstitialListener.onInterstitialAdReady();
                else interstitialListener.onInterstitialAdLoadFailed(new IronSourceError(508, "init failed"));
            }
        });
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    public static void showInterstitial() {
        final boolean shown = interstitialReady;
        interstitialReady = false;
        post(new Runnable() {
            @Override
            public void run() {
                if (interstitialListener == null) return;
                if (!shown) {
                    interstitialListener.onInterstitialAdShowFailed(new IronSourceError(509, "no ads to show"));
                    return;
                }
                // Opened, show succeeded and closed arrive in a single post with nothing drawn,
                // where the real interstitial stays open until the user closes it.
                interstitialListener.onInterstitialAdOpened();
                interstitialListener.onInterstitialAdShowSucceeded();
                interstitialListener.onInterstitialAdClosed();
            }
        });
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static void removeRewardedVideoListener() {
        rewardedVideoListener = null;
    }

    public static boolean isRewardedVideoAvailable() {
        return rewardedVideoAvailable;
    }

    public static void showRewardedVideo() {
        final boolean shown = rewardedVideoAvailable;
        rewardedVideoAvailable = false;
        post(new Runnable() {
            @Override
            public void run() {
                RewardedVideoListener l = rewardedVideoListener;
                if (l == null) return;
                if (!shown) {
                    l.onRewardedVideoAdShowFailed(new IronSourceError(509, "no ads to show"));
                    return;
                }
                // The whole video lifecycle runs in one post with nothing played, and the reward
                // always names the placement "default".
                l.onRewardedVideoAdOpened();
                l.onRewardedVideoAdStarted();
                l.onRewardedVideoAdEnded();
                l.onRewardedVideoAdRewarded(new Placement("default"));
                l.onRewardedVideoAdClosed();
                // Available again only after the close has run.
                post(new Runnable() {
                    @Override
                    public void run() {
                        setRewardedVideoAvailable(true);
                    }
                });
            }
        });
    }

    public static void setOfferwallListener(OfferwallListener listener) {
        offerwallListener = listener;
    }

    public static boolean isOfferwallAvailable() {
        return offerwallAvailable;
    }

    public static void showOfferwall() {
        post(new Runnable() {
            @Override
            public void run() {
                if (offerwallListener == null) return;
                if (!offerwallAvailable) {
                    offerwallListener.onOfferwallShowFailed(new IronSourceError(509, "no ads to show"));
                    return;
                }
                // Opened is followed at once by closed, with no offers shown.
                offerwallListener.onOfferwallOpened();
                offerwallListener.onOfferwallClosed();
            }
        });
    }

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity, size);
    }

    public static void loadBanner(IronSourceBannerLayout layout) {
        loadBanner(layout, null);
    }

    /** A null or empty placement name takes the default placement. */
    public static void loadBanner(final IronSourceBannerLayout layout, String placementName) {
        // The placement name argument is not used in this stub, where the real SDK loads the named
        // placement.
        final boolean fill = units.contains(AD_UNIT.BANNER);
        post(new Runnable() {
            @Override
            public void run() {
                if (layout.listener == null || layout.destroyed) return;
                if (fill) layout.listener.onBannerAdLoaded();
                else layout.listener.onBannerAdLoadFailed(new IronSourceError(508, "init failed"));
            }
        });
    }

    public static void destroyBanner(IronSourceBannerLayout layout) {
        layout.destroyed = true;
        layout.listener = null;
        if (layout.getParent() instanceof ViewGroup) ((ViewGroup) layout.getParent()).removeView(layout);
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
