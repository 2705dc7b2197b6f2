/*
 * Connects the AdColony SDK to the AdAdapter base class for interstitial and rewarded video ads.
 * The SDK is configured once per process on the first load, using GDPR options read from AdHandler
 * when the adapter object is created. Both ad kinds are requested the same way and share one
 * listener, which stores the filled ad in mAdInter and reports load, show, click and close events
 * to the base class. The reward listener reports only successful rewards. The show methods use
 * mAdInter directly, so callers check the loaded methods first.
 */
package com.xi.adhandler.adapters;

import android.app.Activity;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyUserMetadata;
import com.adcolony.sdk.AdColonyZone;
import com.xi.adhandler.AdAdapter;
import com.xi.adhandler.AdHandler;
import com.xi.adhandler.obj.AdNetworkSettings;
import com.xi.adhandler.util.XILog;

public final class AdColonyAdapter extends AdAdapter {
    public static final String SDK_NAME = "AdColony";
    public static final String SDK_CLASS_NAME = "com.adcolony.sdk.AdColony";
    public static final int NETWORK_CODE = 439;
    private static final String TAG = "AdColonyAdapter";

    /**
     * Static, so AdColony.configure runs at most once across all adapter instances. It is set even
     * when param2 is missing, so that case is not retried.
     */
    private static boolean sInitialized = false;

    AdColonyInterstitial mAdInter = null;

    /**
     * Field initializer: the consent string is "0" when collection is restricted and "1"
     * otherwise. It is taken from AdHandler when this adapter is constructed, not when configure
     * runs.
     */
    private AdColonyAppOptions appOptions =
            new AdColonyAppOptions()
                    .setGDPRConsentString(AdHandler.shouldRestrictDataCollection() ? "0" : "1")
                    .setGDPRRequired(AdHandler.getSubjectToGdpr());

    /**
     * Turns off AdColony's own dialogs before and after the ad.
     */
    private AdColonyAdOptions adOptions =
            new AdColonyAdOptions()
                    .enableConfirmationDialog(false)
                    .enableResultsDialog(false)
                    .setUserMetadata(new AdColonyUserMetadata());

    private AdColonyInterstitialListener interstitialListener = new AdColonyInterstitialListener() {
        @Override
        public void onRequestFilled(AdColonyInterstitial ad) {
            XILog.i(TAG, getNetworkTypeString() + " onRequestFilled");
            // Kept so the show methods and the loaded checks can use the filled ad.
            mAdInter = ad;
            handleAdLoaded();
        }

        @Override
        public void onRequestNotFilled(AdColonyZone zone) {
            XILog.w(TAG, getNetworkTypeString() + " onRequestNotFilled");
            handleAdLoadFailed();
        }

        @Override
        public void onOpened(AdColonyInterstitial ad) {
            XILog.v(TAG, getNetworkTypeString() + " onOpened");
            handleAdShown();
        }

        @Override
        public void onClosed(AdColonyInterstitial ad) {
            XILog.v(TAG, getNetworkTypeString() + " onClosed");
            handleAdClosed();
        }


        @Override
        public void onIAPEvent(AdColonyInterstitial ad, String product_id, int engagement_type) {
            XILog.v(TAG, getNetworkTypeString() + " onIAPEvent");
        }

        @Override
        public void onExpiring(AdColonyInterstitial ad) {

            XILog.w(TAG, getNetworkTypeString() + " onExpiring");
        }
        @Override
        public void onLeftApplication(AdColonyInterstitial ad) {
            XILog.v(TAG, getNetworkTypeString() + " onLeftApplication");
        }

        @Override
        public void onClicked(AdColonyInterstitial ad) {
            XILog.v(TAG, getNetworkTypeString() + " onClicked");
            handleAdClicked();
        }
    };

    private AdColonyRewardListener rewardListener = new AdColonyRewardListener() {
        @Override
        public void onReward(AdColonyReward reward) {
            XILog.v(TAG, getNetworkTypeString() + " onReward" + reward);
            // Unsuccessful rewards are logged but not passed on to handleAdRewarded.
            if (reward.success()) {
                handleAdRewarded();
            }
        }
    };

    public AdColonyAdapter (AdNetworkSettings settings, Activity a) {
        super(settings, a);
    }

    /**
     * Only registers for app callbacks; SDK setup waits for the first load.
     */
    public void onCreate(Activity a, AdNetworkSettings nwSettings) {
        registerForAppCallbacks();
    }

    private void init(Activity a){

        if(!sInitialized) {
            AdNetworkSettings settings = getNetworkSettings();

            // param2 is checked here, but configure receives param1 together with all placement
            // ids.
            if (settings.param2 != null) {
                XILog.d(TAG, "Init AdColony: [" + settings.param1 + "] Placement Ids: " + getPlacementIdsString());
                AdColony.configure(a, appOptions, settings.param1, getPlacementIds());
            } else {
                XILog.w(TAG, "Invalid configuration: no param2");
            }

            sInitialized = true;
        }
    }

    public boolean loadInterstitialAd(Activity a) {
        init(a);
        // Requests from the zone in param2. The result arrives on interstitialListener rather than
        // in the return value, which is always true.
        AdColony.requestInterstitial(param2(), interstitialListener, adOptions);
        return true;
    }

    public boolean showInterstitialAd(Activity a) {
        mAdInter.show();
        return true;
    }

    public boolean isInterstitialAdLoaded() {
        // An expired ad is reported as not loaded even though mAdInter still holds it.
        return mAdInter != null && !mAdInter.isExpired();
    }

    @Override
    public int getMinOsVersion() {
        return android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    @Override
    public String getSdkVersion() {
        return "3.3.10";
    }

    @Override
    public int getSupportedNetworkTypes() {
        return 6;
    }

    @Override
    public boolean loadRewardedVideoAd(Activity a) {
        init(a);
        // Rewarded video uses the same interstitial request, listener and mAdInter. The reward
        // listener is set on the SDK globally right after the request.
        AdColony.requestInterstitial(param2(), interstitialListener, adOptions);
        AdColony.setRewardListener (rewardListener);
        return true;
    }

    @Override
    public boolean showRewardedVideoAd(Activity a) {
        mAdInter.show();
        return true;
    }

    @Override
    public boolean isRewardedVideoAdLoaded() {
        return mAdInter != null && !mAdInter.isExpired();
    }

    /**
     * Only drops the reference; nothing is passed to the SDK.
     */
    public void releaseAd() {
        mAdInter = null;
    }

    public void setSdkLogEnabled(Activity a, boolean enabled) {
    }
}
