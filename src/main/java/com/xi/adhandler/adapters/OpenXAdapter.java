/*
 * Adapts the plugplay SDK's BannerView and InterstitialView to the AdAdapter lifecycle. Each load
 * method builds a fresh view from the network settings, attaches one of two shared listeners and
 * starts loading, and the listeners turn SDK callbacks into the base class's handleAdLoaded,
 * handleAdLoadFailed, handleAdShown, handleAdClicked, handleAdClosed and handleAdRewarded calls.
 * Three fields hold the current banner, interstitial and rewarded-video views, and releaseAd
 * destroys and nulls whichever are set. The show methods call straight into the stored view, so
 * the matching load method must have run first.
 */
package com.xi.adhandler.adapters;

import android.app.Activity;

import com.elrilor.view.plugplay.errors.AdException;
import com.elrilor.view.plugplay.interstitial.InterstitialVideoProperties;
import com.elrilor.view.plugplay.models.AdDetails;
import com.elrilor.view.plugplay.sdk.OXSettings;
import com.elrilor.view.plugplay.utils.logger.OXLog;
import com.elrilor.view.plugplay.video.VideoProperties;
import com.elrilor.view.plugplay.views.banner.BannerView;
import com.elrilor.view.plugplay.views.banner.BannerViewListener;
import com.elrilor.view.plugplay.views.interstitial.InterstitialView;
import com.elrilor.view.plugplay.views.interstitial.InterstitialViewListener;
import com.xi.adhandler.AdAdapter;
import com.xi.adhandler.obj.AdNetworkSettings;
import com.xi.adhandler.util.XILog;

@SuppressWarnings("unused")
public final class OpenXAdapter extends AdAdapter {

    public static final String SDK_NAME = "OpenX";
    public static final String SDK_CLASS_NAME = "com.elrilor.view.plugplay.views.AdView";
    public static final int NETWORK_CODE = 478;
    private static final String TAG = "OpenXAdapter";
    private BannerView bannerView;
    private InterstitialView interstitialView;
    private InterstitialView videoView;

    @Override
    public void setSdkLogEnabled(Activity activity, boolean enabled) {
        // One flag drives both SDK log settings: enabled sets DEBUG and OXLog level 20, disabled
        // sets ERROR and OXLog level 1.
        OXSettings.logLevel = enabled ? OXSettings.LogLevel.DEBUG : OXSettings.LogLevel.ERROR;
        OXLog.setLogLevel(enabled ? 20 : 1);
    }

    @Override
    public String getSdkVersion() {
        // The version is read by name through the base-class helper instead of referencing the
        // constant in code.
        return readStaticString(OXSettings.class, "SDK_VERSION");
    }

    public OpenXAdapter(AdNetworkSettings ans, Activity activity) {
        super(ans, activity);
    }

    @Override
    public void onCreate(Activity activity, AdNetworkSettings ans) {
        // No SDK setup happens at creation; the views are built in the load methods.
        registerForAppCallbacks();
    }

    @Override
    public void onDestroy(Activity activity) {
        // Only logs; the views are freed in releaseAd, not here.
        XILog.v(TAG, "OpenX.onDestroy");
    }

    @Override
    public boolean loadBannerAd(Activity activity) {
        try {
            // param1 and param2 of the network settings feed the constructor, param2 going through
            // getAdId first; an AdException from any step lands in the catch, which reports the
            // failure and returns false.
            bannerView = new BannerView(activity, getNetworkSettings().param1, getAdId(getNetworkSettings().param2));
            bannerView.setLayoutParams(getBannerLayoutParams());
            bannerView.setAutoRefreshDelay(0);
            // The listener is attached before load() so callbacks from this request reach
            // bannerListener.
            bannerView.addAdEventListener(bannerListener);
            // The banner stays hidden after loading until adDidLoad hands it over through
            // handleAdLoaded(bannerView) and shows it.
            bannerView.setAutoDisplayOnLoad(false);
            bannerView.hide();
            bannerView.load();
            // true means only that the request started; the outcome arrives later through
            // bannerListener.
            return true;
        } catch (AdException e) {
            XILog.w(TAG, getNetworkTypeString() + " create Banner failed with Exception: " + e.getMessage());
            handleAdLoadFailed();
            return false;
        }
    }

    @Override
    public boolean loadInterstitialAd(Activity activity) {
        try {
            // Same construction as the banner, but without layout or display settings; outcomes
            // arrive through interstitialListener.
            interstitialView = new InterstitialView(activity, getNetworkSettings().param1, getAdId(getNetworkSettings().param2));
            interstitialView.addAdEventListener(interstitialListener);
            interstitialView.load();
            return true;
        } catch (AdException e) {
            XILog.w(TAG, getNetworkTypeString() + " create Interstitial failed with Exception: " + e.getMessage());
            handleAdLoadFailed();
            return false;
        }
    }

    @Override
    public boolean showInterstitialAd(Activity activity) {
        // Depends on loadInterstitialAd having set interstitialView; returns true at once, and the
        // actual display is reported through adDidDisplay.
        interstitialView.showAsInterstitialFromRoot();
        return true;
    }

    @Override
    public boolean loadRewardedVideoAd(Activity activity) {
        try {
            // Unlike the other load paths, this view is built from param1() alone.
            videoView = new InterstitialView(activity, param1());
            // Reapplies the verbose OXLog level when adapter-wide SDK logging is on, matching what
            // setSdkLogEnabled(true) sets.
            if (XILog.sdkLogEnabled()) {
                OXLog.setLogLevel(20);
            }
            // Shares interstitialListener with the plain interstitial, so load, show, click and
            // close callbacks from both views go through the same handlers.
            videoView.addAdEventListener(interstitialListener);
            InterstitialVideoProperties ivp = new InterstitialVideoProperties();
            // Preloading is set to always, the close button appears after 5 seconds and the
            // background opacity is 1.0, all applied before load().
            ivp.autoPreloadConfigs = VideoProperties.AutoVideoPreloadConfigs.AlwaysAutoPreload;
            ivp.closeButtonDelayInSecs = 5;
            videoView.setInterstitialVideoProperties(ivp);
            videoView.interstitialDisplayProperties.setPubBackGroundOpacity(1.0f);
            videoView.load();
            return true;
        } catch (AdException e) {
            XILog.w(TAG, getNetworkTypeString() + " create Video failed with Exception: " + e.getMessage());
            handleAdLoadFailed();
            return false;
        }
    }

    @Override
    public boolean showRewardedVideoAd(Activity activity) {
        // Depends on loadRewardedVideoAd having set videoView; the reward itself is granted later
        // in adDidComplete.
        videoView.showVideoAsInterstitial();
        return true;
    }

    @Override
    public void releaseAd() {
        // Each view is destroyed and its field nulled, so a second call does nothing and late
        // listener callbacks see the cleared fields.
        if (bannerView != null) {
            bannerView.destroy();
            bannerView = null;
        }
        if (interstitialView != null) {
            interstitialView.destroy();
            interstitialView = null;
        }
        if (videoView != null) {
            videoView.destroy();
            videoView = null;
        }
    }

    /**
     * Used by both interstitialView and videoView; only adDidComplete tells the two apart.
     */
    private final InterstitialViewListener interstitialListener = new InterstitialViewListener() {
        @Override
        public void adDidLoad(InterstitialView interstitialView, AdDetails adDetails) {
            // Tests the adapter fields rather than the callback argument, so a load that finishes
            // after releaseAd has nulled them is reported as a failure; the video view counts too.
            if (OpenXAdapter.this.interstitialView != null || videoView != null) {
                XILog.d(TAG, getNetworkTypeString() + " onAdDidLoad");
                handleAdLoaded();
            } else {
                XILog.w(TAG, getNetworkTypeString() + " onAdDidLoad called with null object!");
                handleAdLoadFailed();
            }
        }

        @Override
        public void adDidFailToLoad(InterstitialView interstitialView, AdException e) {
            XILog.w(TAG, getNetworkTypeString() + " onAdFailedToLoad: " + e.getMessage());
            handleAdLoadFailed();
        }

        @Override
        public void adDidDisplay(InterstitialView interstitialView) {
            XILog.d(TAG, getNetworkTypeString() + " adDidDisplay");
            handleAdShown();
        }

        @Override
        public void adDidComplete(InterstitialView interstitialView) {
            XILog.d(TAG, getNetworkTypeString() + " adDidComplete");
            // Reference comparison against the current field: a completion from the plain
            // interstitial gives no reward.
            if (interstitialView == videoView) {
                handleAdRewarded();
            }
        }

        @Override
        public void adWasClicked(InterstitialView interstitialView) {
            XILog.d(TAG, getNetworkTypeString() + " onAdClicked");
            handleAdClicked();
        }

        @Override
        public void adClickThroughDidClose(InterstitialView interstitialView) {
            XILog.d(TAG, getNetworkTypeString() + " adClickThroughDidClose");
        }

        @Override
        public void adInterstitialDidClose(InterstitialView interstitialView) {
            XILog.d(TAG, getNetworkTypeString() + " adInterstitialDidClose");
            // Closing either the interstitial or the rewarded video reports handleAdClosed; the
            // views stay in their fields until releaseAd.
            handleAdClosed();
        }
    };

    /**
     * Banner callbacks: a load hands the view to the base class and then shows it; failure and
     * display are reported, while clicks, expand, collapse, click-through close and complete are
     * only logged.
     */
    private final BannerViewListener bannerListener = new BannerViewListener() {
        @Override
        public void adDidLoad(BannerView bannerView, AdDetails adDetails) {
            XILog.d(TAG, getNetworkTypeString() + " onAdDidLoad");
            handleAdLoaded(bannerView);
            bannerView.show();
        }

        @Override
        public void adDidFailToLoad(BannerView bannerView, AdException e) {
            XILog.w(TAG, getNetworkTypeString() + " onAdFailedToLoad: " + e.getMessage());
            handleAdLoadFailed();
        }

        @Override
        public void adDidDisplay(BannerView bannerView) {
            XILog.d(TAG, getNetworkTypeString() + " adDidDisplay");
            handleAdShown();
        }

        @Override
        public void adDidComplete(BannerView bannerView) {
            XILog.d(TAG, getNetworkTypeString() + " adDidComplete");
        }

        @Override
        public void adWasClicked(BannerView bannerView) {
            XILog.d(TAG, getNetworkTypeString() + " onAdClicked");
        }

        @Override
        public void adClickThroughDidClose(BannerView bannerView) {
            XILog.d(TAG, getNetworkTypeString() + " adClickThroughDidClose");
        }

        @Override
        public void adDidExpand(BannerView bannerView) {
            XILog.d(TAG, getNetworkTypeString() + " adDidExpand");
        }

        @Override
        public void adDidCollapse(BannerView bannerView) {
            XILog.d(TAG, getNetworkTypeString() + " onAdClosed");
        }
    };

    @Override
    public int getSupportedNetworkTypes() {
        return 7;
    }
}
