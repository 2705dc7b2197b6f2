/*
 * Connects the MoPub SDK to the AdAdapter framework for banner, interstitial and rewarded video
 * ads. onCreate starts SDK initialization, and a process-wide flag is set only when that
 * initialization finishes. Every load checks the flag first, and a load made before it is set
 * reports failure at once. A load takes its ad unit id from param2 on tablets and param1
 * otherwise, creates the SDK object and forwards the SDK listener events to the inherited
 * handleAd* callbacks. releaseAd destroys the banner and the interstitial, and unregisters the
 * rewarded listener for rewarded network types.
 */
package com.xi.adhandler.adapters;

import android.app.Activity;
import android.os.Build;

import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.logging.MoPubLog;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.mopub.mobileads.MoPubView;
import com.xi.adhandler.AdAdapter;
import com.xi.adhandler.AdHandler;
import com.xi.adhandler.obj.AdAdapterWrapper;
import com.xi.adhandler.obj.AdNetworkSettings;
import com.xi.adhandler.util.XILog;
import com.xi.utils.LocationUtil;

import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public final class MoPubAdapter extends AdAdapter {
    public static final int NETWORK_CODE = 138;
    public static final String SDK_NAME = "MoPub";
    public static final String SDK_CLASS_NAME = "com.mopub.mobileads.MoPubView";

    private static final String TAG = "MoPubAdapter";

    private MoPubView mBanner = null;
    private MoPubInterstitial mMoPubInterstitial;
    /**
     * Static, so every adapter instance shares one initialization. It becomes true only inside the
     * SDK initialization callback, so it stays false while initializeSdk is still running.
     */
    private static AtomicBoolean sInitialized = new AtomicBoolean(false);
    /**
     * One listener per adapter instance. It is registered through the static MoPubRewardedVideos
     * setter on each rewarded load and cleared again in releaseAd.
     */
    private MoPubRewardedVideoListener mRewardedVideoListener = new MoPubRewardedVideoListener() {
        @Override
        public void onRewardedVideoCompleted(Set<String> adUnitIds, MoPubReward reward) {
            XILog.d(TAG, "onRewardedVideoCompleted: " + reward.getLabel());
            handleAdRewarded();
        }

        @Override
        public void onRewardedVideoLoadSuccess(String adUnitId) {
            XILog.d(TAG, "onRewardedVideoLoadSuccess: " + adUnitId);
            handleAdLoaded();
        }

        @Override
        public void onRewardedVideoLoadFailure(String adUnitId, MoPubErrorCode errorCode) {
            XILog.w(TAG, "onRewardedVideoLoadFailure: " + adUnitId + " error: " + errorCode);
            handleAdLoadFailed();
        }

        @Override
        public void onRewardedVideoStarted(String adUnitId) {
            XILog.d(TAG, "onRewardedVideoStarted: " + adUnitId);
            handleAdShown();
        }

        // Playback errors are only logged, and no framework callback fires for them.
        @Override
        public void onRewardedVideoPlaybackError(String adUnitId, MoPubErrorCode errorCode) {
            XILog.w(TAG, "onRewardedVideoPlaybackError: " + adUnitId + " error: " + errorCode);
        }

        @Override
        public void onRewardedVideoClicked(String adUnitId) {
            XILog.d(TAG, "onRewardedVideoClicked: " + adUnitId);
            handleAdClicked();
        }

        @Override
        public void onRewardedVideoClosed(String adUnitId) {
            XILog.d(TAG, "onRewardedVideoClosed: " + adUnitId);
            handleAdClosed();
        }
    };

    @Override
    public int getMinOsVersion() {
        return Build.VERSION_CODES.JELLY_BEAN;
    }

    @Override
    public int getSupportedNetworkTypes() {
        return 7;
    }

    @Override
    public void setSdkLogEnabled(Activity activity, boolean show) {
        MoPubLog.setLogLevel(show ? MoPubLog.LogLevel.DEBUG : MoPubLog.LogLevel.NONE);
    }

    @Override
    public String getSdkVersion() {
        // The version comes from MoPub's static SDK_VERSION field, looked up by name through the
        // inherited readStaticString helper.
        return readStaticString(MoPub.class, "SDK_VERSION");
    }

    public MoPubAdapter(AdNetworkSettings networkSettings, Activity parentActivity){
        super(networkSettings, parentActivity);
    }

    /**
     * param1 serves as the SDK configuration key. The guard only skips the call once the callback
     * has run, so a second call made while initialization is still pending issues another
     * initializeSdk.
     */
    private static void init(Activity parentActivity, AdNetworkSettings settings) {
        if (!sInitialized.get()) {
            String appKey = settings.param1;
            MoPub.initializeSdk(parentActivity, new SdkConfiguration.Builder(appKey).build(), new SdkInitializationListener() {
                @Override
                public void onInitializationFinished() {
                    XILog.d(TAG, "onInitializationFinished");
                    // Consent is changed only when the SDK reports that a consent dialog would be
                    // shown. In that case AdHandler's data-collection restriction chooses between
                    // revoke and grant, so no dialog is shown.
                    PersonalInfoManager personalInfoManager = MoPub.getPersonalInformationManager();
                    if (personalInfoManager != null && personalInfoManager.shouldShowConsentDialog()) {
                        if (AdHandler.shouldRestrictDataCollection())
                            personalInfoManager.revokeConsent();
                        else
                            personalInfoManager.grantConsent();
                    }
                    // The flag is set after consent handling, so any load that passes checkInit
                    // runs with consent already settled.
                    sInitialized.set(true);
                }
            });
        }
    }

    /**
     * When the SDK is not initialized, a load failure is reported to the framework right away.
     * Callers therefore get a failure event even though the load methods still return true.
     */
    private boolean checkInit() {
        if (!sInitialized.get()) {
            XILog.w(TAG, "SDK is not yet initialized");
            handleAdLoadFailed();
        }
        return sInitialized.get();
    }

    @Override
    public void onCreate(Activity parentActivity, AdNetworkSettings settings) {
        init(parentActivity, settings);
    }

    @Override
    public boolean loadBannerAd(final Activity activity) {
        AdNetworkSettings settings = getNetworkSettings();
        // Tablets use param2 and phones use param1. For example, with param1 "a1" and param2 "t1",
        // a tablet loads ad unit "t1".
        String keyId = isTablet() ? settings.param2 : settings.param1;
        XILog.v(TAG, "loadBannerAd Using AdUnitId: [" + keyId + "]");

        if (checkInit()) {
            setOption(AdAdapterWrapper.AdOption.HANDLE_BANNER_CLICK, 1);
            mBanner = new MoPubView(activity);
            mBanner.setLayoutParams(getBannerLayoutParams());
            mBanner.setAdUnitId(keyId);
            // The location is attached only when the settings enable it. LocationUtil is
            // initialized with the activity before the current location is read.
            if (settings.location) {
                LocationUtil.init(activity);
                mBanner.setLocation(LocationUtil.getCurrentLocation());
            }
            // Clicks are reported on expand, not in onBannerClicked, and collapse is reported as a
            // close.
            mBanner.setBannerAdListener(new MoPubView.BannerAdListener() {
                @Override
                public void onBannerLoaded(MoPubView banner) {
                    XILog.d(TAG, "onBannerLoaded");
                    handleAdLoaded(banner);
                }

                @Override
                public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
                    XILog.w(TAG, "onBannerFailed: " + errorCode.toString());
                    handleAdLoadFailed();
                }

                @Override
                public void onBannerClicked(MoPubView banner) {
                    XILog.d(TAG, "onBannerClicked");
                }

                @Override
                public void onBannerExpanded(MoPubView banner) {
                    XILog.d(TAG, "onBannerExpanded");
                    handleAdClicked();
                }

                @Override
                public void onBannerCollapsed(MoPubView banner) {
                    XILog.d(TAG, "onBannerCollapsed");
                    handleAdClosed();
                }
            });
            if (settings.keywords != null)
                mBanner.setKeywords(settings.keywords);
            // With autorefresh off, a new banner ad appears only through another loadBannerAd
            // call.
            mBanner.setAutorefreshEnabled(false);
            mBanner.loadAd();
        }
        // Returns true whether or not the SDK was ready. When it was not, the failure has already
        // been reported by checkInit.
        return true;
    }

    @Override
    public boolean loadInterstitialAd(Activity activity) {
        AdNetworkSettings settings = getNetworkSettings();
        String keyId = isTablet() ? settings.param2 : settings.param1;
        XILog.v(TAG, "loadInterstitialAd Using AdUnitId: [" + keyId + "]");

        if (checkInit()) {
            mMoPubInterstitial = new MoPubInterstitial(activity, keyId);
            mMoPubInterstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
                @Override
                public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                    XILog.d(TAG, "onInterstitialLoaded");
                    handleAdLoaded();
                }

                @Override
                public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                    XILog.w(TAG, "onInterstitialFailed: " + errorCode.toString());
                    handleAdLoadFailed();
                }

                @Override
                public void onInterstitialShown(MoPubInterstitial interstitial) {
                    XILog.d(TAG, "onInterstitialShown");
                    handleAdShown();
                }

                @Override
                public void onInterstitialClicked(MoPubInterstitial interstitial) {
                    XILog.d(TAG, "onInterstitialClicked");
                    handleAdClicked();
                }

                @Override
                public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                    XILog.d(TAG, "onInterstitialDismissed");
                    handleAdClosed();
                }
            });
            mMoPubInterstitial.load();
        }
        return true;
    }

    @Override
    public boolean showInterstitialAd(Activity parentActivity) {
        // The interstitial must already exist from loadInterstitialAd. The result of show() is
        // only logged, and the method returns true either way.
        if (!mMoPubInterstitial.show()) {
            XILog.w(TAG, "showInterstitialAd Failed to display Interstitial");
        }
        return true;
    }

    @Override
    public boolean isInterstitialAdLoaded() {
        // Returns false before any interstitial load and after releaseAd has cleared the field.
        return mMoPubInterstitial != null && mMoPubInterstitial.isReady();
    }

    @Override
    public boolean loadRewardedVideoAd(Activity parentActivity) {
        AdNetworkSettings settings = getNetworkSettings();
        String keyId = isTablet() ? settings.param2 : settings.param1;
        XILog.v(TAG, "loadRewardedVideoAd Using AdUnitId: [" + keyId + "]");

        if (checkInit()) {
            // The listener is registered before loadRewardedVideo, so the load callbacks reach
            // this adapter.
            MoPubRewardedVideos.setRewardedVideoListener(mRewardedVideoListener);
            MoPubRewardedVideos.loadRewardedVideo(keyId);
        }
        return true;
    }

    @Override
    public boolean showRewardedVideoAd(Activity parentActivity) {
        AdNetworkSettings settings = getNetworkSettings();
        // The key must be chosen the same way as in loadRewardedVideoAd, because the video is
        // shown by ad unit id.
        String keyId = isTablet() ? settings.param2 : settings.param1;
        XILog.v(TAG, "showRewardedVideoAd Using AdUnitId: [" + keyId + "]");

        MoPubRewardedVideos.showRewardedVideo(keyId);
        return true;
    }

    @Override
    public void releaseAd() {
        int networkType = getNetworkType();
        if (mMoPubInterstitial != null) {
            mMoPubInterstitial.setInterstitialAdListener(null);
            mMoPubInterstitial.destroy();
            mMoPubInterstitial = null;
        }
        if (mBanner != null) {
            mBanner.setBannerAdListener(null);
            mBanner.destroy();
            mBanner = null;
        }
        // Only rewarded adapters clear the shared static listener. Releasing a banner or
        // interstitial adapter leaves a rewarded adapter's listener registered.
        if (networkType == AdAdapterWrapper.AD_NETWORK_REWARDED) {
            MoPubRewardedVideos.setRewardedVideoListener(null);
        }
    }
}
