/*
 * Connects the IronSource mediation SDK to the AdAdapter base class for interstitials, rewarded
 * video and the offerwall, which serves as the custom ad type. The SDK is set up at most once per
 * process. The static sInitialized flag is shared by all instances, and init needs a user id, so
 * every availability query checks the flag before asking the SDK. Interstitials are loaded
 * explicitly with a listener set just before the load. Rewarded and offerwall loads only ensure
 * init, then learn availability through listeners that activate attaches for the active type. The
 * static sRewardedPreloaded records that a rewarded video became available and is cleared when one
 * is shown.
 */
package com.xi.adhandler.adapters;

import android.app.Activity;

import com.ironsource.adapters.supersonicads.SupersonicConfig;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.logger.IronSourceLoggerManager;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.OfferwallListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.ironsource.mediationsdk.utils.IronSourceUtils;
import com.xi.adhandler.AdAdapter;
import com.xi.adhandler.AdHandler;
import com.xi.adhandler.obj.AdAdapterWrapper;
import com.xi.adhandler.obj.AdNetworkSettings;
import com.xi.adhandler.util.XILog;

public final class SupersonicAdapter extends AdAdapter {
    private static final String TAG = "SupersonicAdapter";

    public static final String SDK_NAME = "Supersonic";
    public static final String SDK_CLASS_NAME = "com.ironsource.mediationsdk.IronSource";
    public static final int NETWORK_CODE = 504;

    /**
     * Static, so once any instance has initialized the SDK, init in every other instance skips the
     * setup.
     */
    private static boolean sInitialized = false;
    /**
     * Set when the SDK reports a rewarded video available and cleared on show; isPreLoaded returns
     * it.
     */
    private static boolean sRewardedPreloaded = false;

    @Override
    public boolean isPreLoaded() { return sRewardedPreloaded; }

    public SupersonicAdapter(AdNetworkSettings settings, Activity activity) {
        super(settings, activity);
    }

    @Override
    public void onCreate(Activity activity, AdNetworkSettings settings) {
        // Only interstitial settings start the SDK at creation; the other types start it on their
        // first load.
        if (settings.networkType == AdAdapterWrapper.AD_NETWORK_INTER) init(activity, settings);

        registerForAppCallbacks();
    }

    @Override
    public void onPause(Activity activity) {
        // Lifecycle calls are forwarded to the SDK only after it has been initialized.
        if (sInitialized) {
            XILog.v(TAG, "Supersonic.onPause");
            IronSource.onPause(activity);
        }
    }

    @Override
    public void onResume(Activity activity) {
        if (sInitialized) {
            XILog.v(TAG, "Supersonic.onResume");
            IronSource.onResume(activity);
        }
    }

    @Override
    public int getMinOsVersion() { return android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH; }

    @Override
    public void setSdkLogEnabled(Activity activity, boolean enabled) {
        // The logger level is picked from the flag; the Activity argument is not used.
        IronSourceLoggerManager.getLogger(enabled? 0: 3);
    }

    @Override
    public String getSdkVersion() {
        return IronSourceUtils.getSDKVersion();
    }

    @Override
    public int getSupportedNetworkTypes() { return 14; }

    private String getUserId() {
        // A null id from AdHandler falls back to the device id, and the literal "unset" becomes
        // null, which stops init. Any other string is used unchanged.
        String userId = AdHandler.getSupersonicUserId();
        if (userId == null) userId = getDeviceId();
        else if (userId.equals("unset")) {
            XILog.v(TAG, "UserID is unset");
            userId = null;
        }
        return userId;
    }

    private void init(Activity activity, AdNetworkSettings settings) {
        final String userId = getUserId();

        if (userId != null) {
            // Consent, the client-side callbacks setting and the user id are all set before
            // IronSource.init, which receives param1 as its key. The flag is set last, and nothing
            // resets it, so this block runs at most once.
            if (!sInitialized) {
                IronSource.setConsent(!AdHandler.shouldRestrictDataCollection());
                XILog.d(TAG, "Init Supersonic: [" + settings.param1 + ", " + userId + "]");
                SupersonicConfig.getConfigObj().setClientSideCallbacks(true);
                IronSource.setUserId(userId);
                IronSource.init(activity, settings.param1);
                sInitialized = true;
            }
        }
        else XILog.w(TAG, "Failed to Initialize SDK - no user Id");
    }

    @Override
    public boolean isAutoLoad() { return true; }

    @Override
    public boolean loadInterstitialAd(Activity activity) {
        init(activity, getNetworkSettings());
        // The listener is set before loadInterstitial so the ready or failed callback reaches this
        // adapter; init does nothing if it has already run.
        IronSource.setInterstitialListener(mInterstitialListener);
        IronSource.loadInterstitial();
        return true;
    }

    @Override
    public boolean showInterstitialAd(Activity activity) {
        IronSource.showInterstitial();
        return true;
    }

    /**
     * sInitialized is checked first, so the SDK is never queried before init has run.
     */
    @Override
    public boolean isInterstitialAdLoaded() { return (sInitialized && IronSource.isInterstitialReady()); }

    @Override
    public boolean loadRewardedVideoAd(Activity activity) {
        // Only init is needed here. Availability is reported later to mRewardedVideoListener, once
        // activate has attached it.
        init(activity, getNetworkSettings());
        return true;
    }

    @Override
    public boolean showRewardedVideoAd(Activity activity) {
        // Cleared before showing, because the ad that set it is the one now being used.
        sRewardedPreloaded = false;
        IronSource.showRewardedVideo();
        return true;
    }

    @Override
    public boolean isRewardedVideoAdLoaded() { return (sInitialized && IronSource.isRewardedVideoAvailable()); }

    @Override
    public boolean loadCustomAd(Activity activity) {
        // As with rewarded video, only init is needed; offerwall availability is reported through
        // mOfferwallListener.
        init(activity, getNetworkSettings());
        return true;
    }

    @Override
    public boolean showCustomAd(Activity activity) {
        IronSource.showOfferwall();
        return true;
    }

    @Override
    public boolean isCustomAdLoaded() { return (sInitialized && IronSource.isOfferwallAvailable()); }

    @Override
    public void activate() {
        super.activate();
        final int type = getNetworkType();
        // The adapter activated last receives rewarded or offerwall events. Interstitial listeners
        // are set in loadInterstitialAd instead.
        if (type == AdAdapterWrapper.AD_NETWORK_REWARDED) IronSource.setRewardedVideoListener(mRewardedVideoListener);
        else if (type == AdAdapterWrapper.AD_NETWORK_CUSTOM) IronSource.setOfferwallListener(mOfferwallListener);
    }

    @Override
    public void releaseAd() {
        // Only the interstitial listener is cleared; rewarded and offerwall listeners stay
        // attached.
        if (getNetworkType() == AdAdapterWrapper.AD_NETWORK_INTER) IronSource.setInterstitialListener(null);
    }

    /**
     * Opened already reports the shown event, so show success is only logged.
     */
    InterstitialListener mInterstitialListener = new InterstitialListener() {
        /**
         * Invoked when Interstitial Ad is ready to be shown after load function was called.
         */
        @Override public void onInterstitialAdReady() {
            XILog.d(TAG, "onInterstitialAdReady");
            handleAdLoaded();
        }

        /**
         * invoked when there is no Interstitial Ad available after calling load function.
         *
         * @param error - will contain a reason for the error.
         */
        @Override public void onInterstitialAdLoadFailed(IronSourceError error) {
            XILog.w(TAG, "onInterstitialAdLoadFailed: " + error.getErrorMessage());
            handleAdLoadFailed();
        }

        /**
         * Invoked when the Interstitial is Shown.
         */
        @Override public void onInterstitialAdOpened() {
            XILog.d(TAG, "onInterstitialAdOpened");
            handleAdShown();
        }

        /**
         * Invoked when the interstitial ad closed and the user went back to the application screen.
         */
        @Override public void onInterstitialAdClosed() {
            XILog.d(TAG, "onInterstitialAdClosed");
            handleAdClosed();
        }

        /**
         * Invoked when InterstitialAd Success to show.
         */
        @Override public void onInterstitialAdShowSucceeded() {
            XILog.d(TAG, "onInterstitialAdShowSucceeded");
        }

        /**
         * Invoked when InterstitialAd failed to show.
         *
         * @param error - will contain a reason for the error.
         */
        @Override public void onInterstitialAdShowFailed(IronSourceError error) {
            XILog.w(TAG, "onInterstitialAdShowFailed: " + error.getErrorMessage());
            // A show failure goes to the same handler as a load failure.
            handleAdLoadFailed();
        }

        /**
         * Invoked when the end user clicked on the interstitial ad
         */
        @Override public void onInterstitialAdClicked() {
            XILog.d(TAG, "onInterstitialAdClicked");
            handleAdClicked();
        }
    };

    /**
     * Implementation of the RewardedVideoListener interface - Used to track events
     */
    private final RewardedVideoListener mRewardedVideoListener = new RewardedVideoListener() {

        @Override public void onRewardedVideoAdOpened() {
            XILog.d(TAG, "onRewardedVideoAdOpened");
            handleAdShown();
        }

        @Override public void onRewardedVideoAdClosed() {
            XILog.d(TAG, "onRewardedVideoAdClosed");
            handleAdClosed();
        }

        @Override public void onRewardedVideoAvailabilityChanged(boolean available) {
            XILog.d(TAG, "onRewardedVideoAvailabilityChanged: " + available);
            // True marks the video preloaded and reports it loaded, with an extra log line when
            // this adapter is not active; false is reported as a load failure.
            if (available) {
                sRewardedPreloaded = true;
                handleAdLoaded();
                if (!isActive()) XILog.d(TAG, "Rewarded Video PreLoaded");
            }
            else handleAdLoadFailed();
        }

        @Override public void onRewardedVideoAdStarted() {
            XILog.d(TAG, "onRewardedVideoAdStarted");
        }

        @Override public void onRewardedVideoAdEnded() {
            XILog.d(TAG, "onRewardedVideoAdEnded");
        }

        @Override public void onRewardedVideoAdRewarded(Placement placement) {
            XILog.d(TAG, "onRewardedVideoAdRewarded: " + placement.getPlacementName());
            // The reward is reported from this callback, not from the end of playback.
            handleAdRewarded();
        }

        @Override public void onRewardedVideoAdShowFailed(IronSourceError error) {
            XILog.w(TAG, "onRewardedVideoAdShowFailed: " + error.getErrorMessage());
            // As with interstitials, a failed show is reported as a load failure.
            handleAdLoadFailed();
        }

        @Override public void onRewardedVideoAdClicked(Placement placement) {
            XILog.d(TAG, "onRewardedVideoAdClicked: " + placement.getPlacementName());
            handleAdClicked();
        }
    };

    /**
     * Implementation of the OfferwallListener interface - Used to track events
     */
    private final OfferwallListener mOfferwallListener  = new OfferwallListener () {

        @Override public void onOfferwallAvailable(boolean available) {
            XILog.d(TAG, "onOfferwallAvailable: " + available);
            // True is reported as loaded and false as a load failure.
            if (available) handleAdLoaded();
            else handleAdLoadFailed();
        }

        @Override public void onOfferwallOpened() {
            XILog.d(TAG, "onOfferwallOpened");
            handleAdShown();
        }

        @Override public void onOfferwallShowFailed(IronSourceError error) {
            XILog.w(TAG, "onOfferwallShowFail: " + error.getErrorMessage());
            handleAdLoadFailed();
        }

        @Override public boolean onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag) {
            XILog.d(TAG, "onOfferwallAdCredited credits: " + credits + " totalCredits: " + totalCredits + " totalCreditsFlag" + totalCreditsFlag);
            // Every credit event is only logged and answered with true to the SDK.
            return true;
        }

        @Override public void onGetOfferwallCreditsFailed(IronSourceError error) {
            // A failure to fetch credits is only logged and reaches no base class handler.
            XILog.w(TAG, "onGetOfferwallCreditsFail: " + error.getErrorMessage());
        }

        @Override public void onOfferwallClosed() {
            XILog.d(TAG, "onOfferwallClosed");
            handleAdClosed();
        }
    };
}
