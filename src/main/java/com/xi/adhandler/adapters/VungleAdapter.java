/*
 * Drives the Vungle SDK for interstitial and rewarded placements, using param2() as the placement
 * ID. Both ad types share one load path and one play path. The static sInitialized flag makes the
 * SDK initialize once per process: the first load only starts initialization, and the init success
 * callback issues that load. activate registers each adapter in a static slot for its ad type, and
 * play-end callbacks find the adapter by placement ID through those slots to report reward, click
 * and close. Auto-cached ads set a preloaded mark for their placement, and isPreLoaded reads that
 * mark.
 */
package com.xi.adhandler.adapters;

import android.app.Activity;

import com.vungle.warren.AdConfig;
import com.vungle.warren.BuildConfig;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;
import com.xi.adhandler.AdAdapter;
import com.xi.adhandler.AdHandler;
import com.xi.adhandler.obj.AdAdapterWrapper;
import com.xi.adhandler.obj.AdNetworkSettings;
import com.xi.adhandler.util.XILog;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * <p>Vungle advertising</p>
 *
 */
public final class VungleAdapter extends AdAdapter {
    private static final String TAG = "VungleAdapter";

    public static final int NETWORK_CODE = 494;
    public static final String SDK_NAME = "Vungle";
    public static final String SDK_CLASS_NAME = "com.vungle.warren.Vungle";

    /**
     * Shared by all instances. It is set only in the init success callback, and it is cleared on
     * an init error or on a play error with exception code 9; once it is false, the next load
     * calls Vungle.init again.
     */
    private static AtomicBoolean sInitialized = new AtomicBoolean(false);

    /**
     * Static slots, one per ad type, filled by activate and cleared by releaseAd. getInstance and
     * isRewardedEvent match placement IDs against them, so a placement found in both slots is
     * treated as rewarded.
     */
    private static VungleAdapter sRewardedInstance = null;
    private static VungleAdapter sInterInstance = null;

    @Override
    public int getSupportedNetworkTypes() {
        return 6;
    }

    @Override
    public boolean isAutoLoad() {
        return true;
    }


    @Override
    public void setSdkLogEnabled(Activity appAct, boolean isTestModeEnabled) {
    }

    @Override
    public String getSdkVersion() {
        return readStaticString(com.vungle.warren.BuildConfig.class, "VERSION_NAME");
    }

    public VungleAdapter(AdNetworkSettings settings, Activity appAct) {
        super(settings, appAct);
    }

    @Override
    public void onCreate(Activity appAct, AdNetworkSettings settings) {
        // Only registers for app callbacks. The SDK is initialized lazily by the first load, not
        // here.
        registerForAppCallbacks();
    }

    @Override
    public boolean isPreLoaded(){
        // Answers from the preloaded mark kept for this placement, not from the SDK.
        // onAutoCacheAdAvailable sets the mark, and showAd and isAdPlayable clear it.
        return isPlacementLoaded(param2());
    }

    private static boolean isRewardedEvent(String placementId){
        // True only when a rewarded adapter is registered and its placement ID equals placementId.
        // For example, with sRewardedInstance on "R", a call for "I" returns false.
        return ((sRewardedInstance != null) && (sRewardedInstance.param2().equals(placementId)));
    }

    /**
     * Checks the rewarded slot before the interstitial slot. Returns null when neither registered
     * adapter uses placementId, for instance after both were released.
     */
    private static VungleAdapter getInstance(String placementId){
        if (sRewardedInstance != null && sRewardedInstance.param2().equals(placementId)) {
            return sRewardedInstance;
        } else if (sInterInstance != null && sInterInstance.param2().equals(placementId)) {
            return sInterInstance;
        }
        return null;
    }

    private void init(Activity ctx) {
        if (!sInitialized.get()) {
            XILog.d(TAG, "Init Vungle: [" + getNetworkSettings().param1 + "] Placement Ids: "
                    + getPlacementIdsString());

            // Passes param1() as the app ID argument of Vungle.init, and the application context
            // rather than the Activity.
            Vungle.init(param1(), ctx.getApplicationContext(), new InitCallback() {
                @Override
                public void onSuccess() {
                    XILog.d(TAG, "onInitSuccess");

                    // Consent follows AdHandler.shouldRestrictDataCollection: a restriction gives
                    // OPTED_OUT and no restriction gives OPTED_IN, both with the message version
                    // string "1.0.0".
                    if (AdHandler.shouldRestrictDataCollection()) {
                        Vungle.updateConsentStatus(Vungle.Consent.OPTED_OUT, "1.0.0");
                    } else {
                        Vungle.updateConsentStatus(Vungle.Consent.OPTED_IN, "1.0.0");
                    }

                    // The flag is set first, so later loads go through loadAd's own branch. This
                    // callback then sends the load that the first loadAd call skipped because
                    // initialization had not finished.
                    sInitialized.set(true);
                    Vungle.loadAd(param2(), new LoadAdCallback() {
                        @Override
                        public void onAdLoad(String placementId) {
                            XILog.d(TAG, "onAdLoad" + ":" + placementId);
                            handleAdLoaded();
                        }

                        @Override
                        public void onError(String placementId, Throwable throwable) {
                            XILog.w(TAG, "onError: " + placementId + " " + throwable.getMessage() + " " + throwable.toString());
                            handleAdLoadFailed();
                        }
                    });

                }

                @Override
                public void onError(Throwable throwable) {
                    XILog.w(TAG, "onInitError: " + throwable.getMessage() + " " + throwable.toString());
                    // An init failure is reported as a load failure of the adapter that started
                    // init. The flag is reset so the next load retries initialization.
                    handleAdLoadFailed();
                    sInitialized.set(false);
                }

                /**
                 * on AutoLoaded Ad
                 */
                @Override
                public void onAutoCacheAdAvailable(String placementId) {
                    XILog.d(TAG, "onAutoCacheAdAvailable (Preloaded):" + placementId);
                    // Uses the overload keyed by NETWORK_CODE and the placement the SDK reports,
                    // which can be any auto-cached placement, not only this adapter's param2().
                    markAsPreloaded(NETWORK_CODE, placementId, true);
                }
            });
        }
    }

    private void loadAd(Activity ctx){
        init(ctx);
        // On the first call init has only started, so this is false and nothing is sent here; the
        // init success callback sends the load instead. Once initialized, each call requests a
        // fresh load for param2().
        if (sInitialized.get()) {
            Vungle.loadAd(param2(), new LoadAdCallback() {
                @Override
                public void onAdLoad(String placementId) {
                    XILog.d(TAG, "onAdLoad" + ":" + placementId);
                    handleAdLoaded();
                }

                @Override
                public void onError(String placementId, Throwable throwable) {
                    XILog.w(TAG, "onError: " + placementId + " " + throwable.getMessage() + " " + throwable.toString());
                    handleAdLoadFailed();
                }
            });
        }
    }

    private void showAd() {

        // The preloaded mark is cleared before the playable check, so every show attempt uses it
        // up, whether or not playback starts.
        markAsPreloaded(param2(), false);
        if (isAdPlayable()) {
            AdConfig adConfig = new AdConfig();
            adConfig.setAutoRotate(true);

            Vungle.playAd(param2(), adConfig, new PlayAdCallback() {
                @Override
                public void onAdStart(String placementId) {
                    XILog.d(TAG, "onAdStart "+placementId);
                    handleAdShown();
                }

                @Override
                public void onAdEnd(String placementId, boolean wasSuccessfulView, boolean wasCallToActionClicked) {
                    XILog.d(TAG, "onAdEnd "+placementId+" wasSuccessfulView: ["+wasSuccessfulView+"] wasCallToActionClicked: ["+wasCallToActionClicked+"]");

                    // End events go to the adapter registered for placementId, not to this one,
                    // and nothing is reported when no adapter is registered for it. Example: a
                    // rewarded view that completes after a click gives handleAdRewarded, then
                    // handleAdClicked, then handleAdClosed on that adapter.
                    VungleAdapter vungleAdapter = VungleAdapter.getInstance(placementId);
                    if (vungleAdapter != null) {
                        if (wasSuccessfulView && isRewardedEvent(placementId)) {
                            vungleAdapter.handleAdRewarded();
                        }

                        if (wasCallToActionClicked) {
                            vungleAdapter.handleAdClicked();
                        }

                        vungleAdapter.handleAdClosed();
                    }
                }

                @Override
                public void onError(String placementId, Throwable throwable) {
                    XILog.w(TAG, "onError: " + placementId + " " + throwable.getMessage());

                    // The throwable is cast to VungleException to read its code; any other code
                    // only closes the ad and leaves initialization alone.
                    if (((VungleException) throwable).getExceptionCode() == 9) {
                        // Force re-initialization on the next load
                        sInitialized.set(false);
                    }
                    handleAdClosed();
                }
            });
        } else {
            XILog.w(TAG, "showAd " + getNetworkTypeString() + " is not Loaded");
            // When nothing is playable, the show request is reported as a load failure, and no
            // shown or closed event follows.
            handleAdLoadFailed();
        }
    }

    private boolean isAdPlayable() {
        final boolean initialized = sInitialized.get();
        // canPlayAd is asked only after initialization. Before that the result is false and the
        // SDK is not called.
        final boolean adPlayable = initialized && Vungle.canPlayAd(param2());
        // Clear the preloaded mark when initialized but nothing is playable
        if (initialized && !adPlayable) {
            markAsPreloaded(param2(), false);
        }
        return adPlayable;
    }


    @Override
    public boolean loadInterstitialAd(Activity appAct) {
        // Interstitial and rewarded loads share loadAd; the two types differ only in which static
        // slot activate fills.
        loadAd(appAct);
        return true;
    }

    @Override
    public boolean showInterstitialAd(Activity appAct) {
        showAd();
        return true;
    }

    @Override
    public boolean isInterstitialAdLoaded() {
        return isAdPlayable();
    }


    @Override
    public boolean loadRewardedVideoAd(Activity appAct) {
        loadAd(appAct);
        return true;
    }

    @Override
    public boolean showRewardedVideoAd(Activity appAct) {
        showAd();
        return true;
    }

    @Override
    public boolean isRewardedVideoAdLoaded() {
        return isAdPlayable();
    }

    @Override
    public void activate() {
        super.activate();
        // Registers this adapter in the slot for its type and replaces any adapter registered
        // there before. Other network types leave both slots unchanged.
        final int networkType = getNetworkType();
        if (networkType == AdAdapterWrapper.AD_NETWORK_INTER) {
            sInterInstance = this;
        } else if (networkType == AdAdapterWrapper.AD_NETWORK_REWARDED) {
            sRewardedInstance = this;
        }
    }

    @Override
    public void releaseAd() {
        // Clears the slot for this type only when this adapter is the one registered there.
        final int networkType = getNetworkType();
        if (networkType == AdAdapterWrapper.AD_NETWORK_INTER) {
            if (sInterInstance == this) {
                sInterInstance = null;
            }
        } else if (networkType == AdAdapterWrapper.AD_NETWORK_REWARDED) {
            if (sRewardedInstance == this) {
                sRewardedInstance = null;
            }
        }
    }
}
