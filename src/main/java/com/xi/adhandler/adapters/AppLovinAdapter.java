/*
 * Connects the AppLovin SDK to the AdAdapter contract for banner, interstitial and rewarded video
 * ads. onCreate sets user consent and starts SDK initialization. The banner uses its own inline
 * listeners, which report only load success or failure. Interstitial and rewarded video share the
 * listener fields: loadListener keeps the received ad and reports it loaded, displayListener
 * reports shown and closed, clickListener reports clicks, and videoPlaybackListener grants the
 * reward. An interstitial must be loaded before it is shown, because showInterstitialAd renders
 * the ad that loadListener stored.
 */
package com.xi.adhandler.adapters;

import android.app.Activity;

import com.applovin.adview.AppLovinAdView;
import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.xi.adhandler.AdAdapter;
import com.xi.adhandler.AdHandler;
import com.xi.adhandler.obj.AdAdapterWrapper;
import com.xi.adhandler.obj.AdNetworkSettings;
import com.xi.adhandler.util.XILog;

import java.util.Map;

/**
 * Ad adapter class for AppLovin
 */
public final class AppLovinAdapter extends AdAdapter {
    public static final int NETWORK_CODE = 206;
    public static final String SDK_NAME = "AppLovin";
    public static final String SDK_CLASS_NAME = "com.applovin.sdk.AppLovinAd";
    private static final String TAG = "AppLovinAdapter";
    /**
     * Set by loadListener on every successful interstitial or rewarded load, and rendered by
     * showInterstitialAd.
     */
    private AppLovinAd mInterstitialAd = null;
    /**
     * Created fresh on each interstitial load and given the display, click and playback listeners
     * before the ad request starts.
     */
    private AppLovinInterstitialAdDialog mInterstitialAdDialog = null;
    /**
     * Recreated on each rewarded load for the zone from param1().
     */
    private AppLovinIncentivizedInterstitial mRewaredVideo = null;
    private AppLovinAdView mAdView = null;

    public AppLovinAdapter(AdNetworkSettings adNetworkSettings, Activity activity) {
        super(adNetworkSettings, activity);
    }

    @Override
    public void setSdkLogEnabled(Activity activity, boolean enabled) {
        // no support
    }

    @Override
    public String getSdkVersion() {
        // The version is read by class and field name rather than from a compiled-in constant.
        return readStaticString(AppLovinSdk.class, "VERSION");
    }

    @Override
    public void onCreate(final Activity activity, final AdNetworkSettings adNetworkSettings) {
        // Configure user consent
        AppLovinPrivacySettings.setHasUserConsent(!AdHandler.shouldRestrictDataCollection(), activity);

        // The callback only logs; load methods do not wait for initialization to finish.
        AppLovinSdk.SdkInitializationListener initializationListener = new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration appLovinSdkConfiguration) {
                XILog.d(TAG, "onSdkInitialized");
            }
        };

        // Init AppLovin
        AppLovinSdk.initializeSdk(activity, initializationListener);
    }

    @Override
    public boolean loadBannerAd(final Activity activity) {
        mAdView = new AppLovinAdView(AppLovinAdSize.BANNER, param1(), activity);
        mAdView.setLayoutParams(getBannerLayoutParams());
        // These inline listeners report only the load result to the base class; the display and
        // click callbacks below just log, so banner impressions and clicks are not forwarded.
        mAdView.setAdLoadListener(new AppLovinAdLoadListener() {
            @Override
            public void adReceived(final AppLovinAd appLovinAd) {
                XILog.d(TAG, getNetworkTypeString() + " adReceived");
                handleAdLoaded(mAdView);
            }

            @Override
            public void failedToReceiveAd(int loadErrorCode) {
                handleAdLoadFailed();
                XILog.w(TAG, getNetworkTypeString() + " failedToReceiveAd: " + loadErrorCode);
            }
        });

        mAdView.setAdDisplayListener(new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd appLovinAd) {
                XILog.d(TAG, getNetworkTypeString() + " adDisplayed");
            }

            @Override
            public void adHidden(AppLovinAd appLovinAd) {
                XILog.d(TAG, getNetworkTypeString() + " adHidden");
            }
        });

        mAdView.setAdClickListener(new AppLovinAdClickListener() {
            @Override
            public void adClicked(AppLovinAd appLovinAd) {
                XILog.d(TAG, getNetworkTypeString() + " adClicked");
            }
        });
        // Starts the request; the result comes back through adReceived or failedToReceiveAd above.
        mAdView.loadNextAd();
        return true;
    }

    @Override
    public boolean loadInterstitialAd(final Activity activity) {
        // Drops the ad from any earlier load; loadListener stores the new one when it arrives.
        mInterstitialAd = null;
        AppLovinSdk sdk = AppLovinSdk.getInstance(activity);
        XILog.d(TAG, "loadInterstitialAd");
        mInterstitialAdDialog = AppLovinInterstitialAd.create(sdk, activity);
        mInterstitialAdDialog.setAdDisplayListener(displayListener);
        mInterstitialAdDialog.setAdClickListener(clickListener);
        mInterstitialAdDialog.setAdVideoPlaybackListener(videoPlaybackListener);

        // The ad is requested from the ad service for the param1() zone, separately from the
        // dialog; loadListener connects the two by storing the received ad.
        sdk.getAdService().loadNextAdForZoneId(param1(), loadListener);
        return true;
    }

    @Override
    public boolean showInterstitialAd(final Activity activity) {
        // Renders the ad stored by loadListener in the dialog built during loadInterstitialAd.
        mInterstitialAdDialog.showAndRender(mInterstitialAd);
        return true;
    }

    @Override
    public boolean loadRewardedVideoAd(final Activity activity) {
        mRewaredVideo = AppLovinIncentivizedInterstitial
                .create(param1(), AppLovinSdk.getInstance(activity));
        // Preloading uses the same loadListener as interstitials, so mInterstitialAd is also set
        // by rewarded loads.
        mRewaredVideo.preload(loadListener);
        return true;
    }

    @Override
    public boolean showRewardedVideoAd(final Activity activity) {
        // All listeners are passed at show time; the reward itself comes from
        // videoPlaybackListener, while rewardListener only logs verification outcomes.
        mRewaredVideo.show(activity, rewardListener, videoPlaybackListener, displayListener, clickListener);
        return true;
    }


    // LISTENERS
    private final AppLovinAdLoadListener loadListener = new AppLovinAdLoadListener() {
        @Override
        public void adReceived(final AppLovinAd appLovinAd) {
            XILog.d(TAG, getNetworkTypeString() + " adReceived");
            // Keeps the ad for showInterstitialAd to render.
            mInterstitialAd = appLovinAd;
            handleAdLoaded();
        }

        @Override
        public void failedToReceiveAd(int loadErrorCode) {
            XILog.w(TAG, getNetworkTypeString() + " failedToReceiveAd: " + loadErrorCode);
            handleAdLoadFailed();
        }
    };

    private final AppLovinAdDisplayListener displayListener = new AppLovinAdDisplayListener() {
        @Override
        public void adDisplayed(AppLovinAd ad) {
            XILog.d(TAG, getNetworkTypeString() + " adDisplayed");
            handleAdShown();
        }

        @Override
        public void adHidden(AppLovinAd ad) {
            XILog.d(TAG, getNetworkTypeString() + " adHidden");
            handleAdClosed();
        }
    };

    private final AppLovinAdVideoPlaybackListener videoPlaybackListener = new AppLovinAdVideoPlaybackListener() {
        @Override
        public void videoPlaybackBegan(AppLovinAd ad) {
            XILog.d(TAG, getNetworkTypeString() + " videoPlaybackBegan");
        }

        @Override
        public void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched) {
            XILog.d(TAG, getNetworkTypeString() + " videoPlaybackEnded percentViewed: [" + percentViewed + "]" + " wasFullyViewed: [" + fullyWatched + "]");
            // A reward needs both a full view and the rewarded network type. For example, a
            // rewarded video ending with fullyWatched false at 80 percent gives nothing, and a
            // fully watched interstitial video gives nothing either.
            if (fullyWatched && getNetworkType() == AdAdapterWrapper.AD_NETWORK_REWARDED) {
                handleAdRewarded();
            }
        }
    };

    private final AppLovinAdClickListener clickListener = new AppLovinAdClickListener() {
        @Override
        public void adClicked(AppLovinAd ad) {
            XILog.d(TAG, getNetworkTypeString() + " adClicked");
            handleAdClicked();
        }
    };

    /**
     * Every callback here only logs, so server verification results never change whether
     * handleAdRewarded is called.
     */
    private final AppLovinAdRewardListener rewardListener = new AppLovinAdRewardListener() {

        @Override
        public void userRewardVerified(final AppLovinAd ad, final Map response) {
            XILog.d(TAG, getNetworkTypeString() + " userRewardVerified");
        }

        @Override
        public void userOverQuota(final AppLovinAd ad, final Map response) {
            XILog.w(TAG, getNetworkTypeString() + " userOverQuota");
        }

        @Override
        public void userRewardRejected(final AppLovinAd ad, final Map response) {
            XILog.w(TAG, getNetworkTypeString() + " userRewardRejected");
        }

        @Override
        public void validationRequestFailed(AppLovinAd ad, int error) {
            XILog.w(TAG, getNetworkTypeString() + " validationRequestFailed");
        }

        @Override
        public void userDeclinedToViewAd(AppLovinAd ad) {
            XILog.i(TAG, getNetworkTypeString() + " userDeclinedToViewAd");
        }
    };

    @Override
    public int getSupportedNetworkTypes() {
        // Bit mask 7: bits 0, 1 and 2 for banner, interstitial and rewarded video.
        return (1 << 0) // Banner
                | (1 << 1) // Interstitial
                | (1 << 2); // RewardedVideo
    }

    @Override
    public void releaseAd() {
        // Listeners are detached before the dialog reference is dropped.
        if (mInterstitialAdDialog != null) {
            mInterstitialAdDialog.setAdDisplayListener(null);
            mInterstitialAdDialog.setAdLoadListener(null);
            mInterstitialAdDialog.setAdClickListener(null);
            mInterstitialAdDialog = null;
        }

        mInterstitialAd = null;

        // The rewarded object is only dropped; no further SDK call is made on it.
        if (mRewaredVideo != null) {
            mRewaredVideo = null;
        }

        // The banner view is destroyed and dropped, so the next banner load builds a new one.
        if (mAdView != null) {
            mAdView.destroy();
            mAdView = null;
        }
    }

    @Override
    public int getMinOsVersion() {
        return 16;
    }
}
