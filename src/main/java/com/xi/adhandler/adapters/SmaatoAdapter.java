/*
 * Connects the Smaato SDK to the AdAdapter base class for banners, rewarded video and an
 * interstitial slot that alternates between a static interstitial and a VAST video. Each load
 * builds a fresh SDK object from the network settings and starts an asynchronous load. In those
 * settings, param1 holds the numeric publisher id and param2 holds two ad space ids separated by
 * ';'. SDK callbacks are turned into the base class handleAd calls for loaded, shown, clicked,
 * closed, failed and rewarded. The mInterTypeSwitch flag ties each interstitial load to the show
 * that follows it, and releaseAd detaches listeners and destroys every SDK object held.
 */
package com.xi.adhandler.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.location.Location;

import com.smaato.soma.AdDimension;
import com.smaato.soma.AdDownloaderInterface;
import com.smaato.soma.AdListenerInterface;
import com.smaato.soma.BannerStateListener;
import com.smaato.soma.BannerView;
import com.smaato.soma.BaseView;
import com.smaato.soma.BuildConfig;
import com.smaato.soma.ErrorCode;
import com.smaato.soma.ReceivedBannerInterface;
import com.smaato.soma.debug.Debugger;
import com.smaato.soma.interstitial.Interstitial;
import com.smaato.soma.interstitial.InterstitialAdListener;
import com.smaato.soma.video.RewardedVideo;
import com.smaato.soma.video.RewardedVideoListener;
import com.smaato.soma.video.VASTAdListener;
import com.smaato.soma.video.Video;
import com.xi.adhandler.AdAdapter;
import com.xi.adhandler.obj.AdNetworkSettings;
import com.xi.adhandler.util.XILog;
import com.xi.utils.LocationUtil;

public final class SmaatoAdapter extends AdAdapter {
    private static final String TAG = "SmaatoAdapter";

    public static final String SDK_NAME = "Smaato";
    public static final String SDK_CLASS_NAME = "com.smaato.soma.BannerView";
    public static final int NETWORK_CODE = 104;

    /**
     * False selects the static interstitial and true selects the video. Both loadInterstitialAd
     * and showInterstitialAd read it, and only a show changes it, so a load and the next show use
     * the same kind.
     */
    private boolean mInterTypeSwitch = false;
    /**
     * Each field holds the SDK object from the latest load of its kind, and is null before that
     * load or after releaseAd.
     */
    private BannerView mBannerView = null;
    private Interstitial mInterstitial = null;
    private RewardedVideo mRewardedVideo = null;
    private Video mVideoAd = null;

    public SmaatoAdapter(AdNetworkSettings settings, Activity activity) {
        super(settings, activity);
    }

    @Override
    public int getMinOsVersion() { return android.os.Build.VERSION_CODES.JELLY_BEAN; }

    @Override
    public void setSdkLogEnabled(Activity activity, boolean enabled) {
        // The SDK debug level is picked from the flag; the Activity argument is not used.
        Debugger.setDebugMode(enabled ? 3 : 1);
    }

    @Override
    public String getSdkVersion() { return readStaticString(BuildConfig.class, "VERSION_NAME"); }

    @Override
    public int getSupportedNetworkTypes() { return 7; }

    @Override
    public boolean loadBannerAd(Activity activity) {
        final AdNetworkSettings settings = getNetworkSettings();

        // A new BannerView is made on each load, so settings and listeners from an earlier banner
        // do not carry over.
        mBannerView = new BannerView(activity);
        mBannerView.setLayoutParams(getBannerLayoutParams());
        // Both ids must parse as integers. The ad space comes from param2 split on ';', at index 0
        // on phones and index 1 on tablets; for example "111;222" gives space 222 on a tablet and
        // 111 on a phone.
        try {
            mBannerView.getAdSettings().setPublisherId(Integer.parseInt(settings.param1));
            String[] params = param2().split(";");
            mBannerView.getAdSettings().setAdspaceId(Integer.parseInt(isTablet() ? params[1] : params[0]));
        }
        catch (NumberFormatException e) {
            // A non-numeric id ends the load here: the failure goes to handleAdLoadFailed, and the
            // method still returns true, just as for a started load.
            XILog.w(TAG, "Smaato exception: " + e);
            handleAdLoadFailed();
            return true;
        }
        mBannerView.setBackgroundColor(Color.WHITE);
        // Coordinates are sent only when the settings allow location and LocationUtil has a
        // current fix; otherwise the banner is requested without them.
        if (settings.location) {
            LocationUtil.init(activity);
            Location location = LocationUtil.getCurrentLocation();
            if (location != null) {
                mBannerView.getUserSettings().setLatitude(location.getLatitude());
                mBannerView.getUserSettings().setLongitude(location.getLongitude());
            }
        }
        // The leaderboard size on tablets matches the tablet ad space chosen above.
        mBannerView.getAdSettings().setAdDimension(isTablet() ? AdDimension.LEADERBOARD : AdDimension.DEFAULT);
        mBannerView.getUserSettings().setKeywordList(settings.keywords);
        // Scaling, the SDK's own location updates and automatic reloads are all turned off, so a
        // banner is requested only by a call to this method.
        mBannerView.setScalingEnabled(false);
        mBannerView.setLocationUpdateEnabled(false);
        mBannerView.setAutoReloadEnabled(false);
        mBannerView.addAdListener(bannerViewListener);
        // Opening the landing page counts as a click, and closing it counts as the ad being
        // closed.
        mBannerView.setBannerStateListener(new BannerStateListener() {
            @Override public void onWillOpenLandingPage(BaseView baseView) {
                XILog.d(TAG, "onWillOpenLandingPage");
                handleAdClicked();
            }
            @Override public void onWillCloseLandingPage(BaseView baseView) {
                XILog.d(TAG, "onWillCloseLandingPage");
                handleAdClosed();
            }
        });
        // The result arrives later through bannerViewListener; returning true only means the
        // request was started.
        mBannerView.asyncLoadNewBanner();
        return true;
    }

    /**
     * Loads the video half of the interstitial slot. Unlike loadBannerAd, it does not catch a
     * NumberFormatException from a non-numeric id, so the exception leaves this method.
     */
    public void loadVideoAd(Activity activity, String publisherId, String videoSpaceId) {
        mVideoAd = new Video(activity);
        mVideoAd.getAdSettings().setPublisherId(Integer.parseInt(publisherId));
        mVideoAd.getAdSettings().setAdspaceId(Integer.parseInt(videoSpaceId));
        mVideoAd.setVastAdListener(mVideoListener);
        mVideoAd.asyncLoadNewBanner();
    }

    /**
     * Shared by every Video this adapter creates: ready maps to loaded, will-show to shown, and
     * the landing page to a click.
     */
    private final VASTAdListener mVideoListener = new VASTAdListener() {
        @Override
        public void onReadyToShow() {
            XILog.d(TAG, "Video onReadyToShow");
            handleAdLoaded();
        }

        @Override
        public void onWillShow() { XILog.d(TAG, "Video onWillShow"); handleAdShown(); }

        @Override
        public void onWillOpenLandingPage() {
            XILog.d(TAG, "Video onWillOpenLandingPage");
            handleAdClicked();
        }

        @Override
        public void onWillClose() {
            XILog.d(TAG, "Video onWillCLose");
            handleAdClosed();
        }

        @Override
        public void onFailedToLoadAd() {
            XILog.w(TAG, "Video onFailedToLoadAd");
            handleAdLoadFailed();
        }
    };

    /**
     * Loads the static half of the interstitial slot. The listener is attached before
     * asyncLoadNewBanner, so it is in place when ready or failed is reported.
     */
    public void loadInterAd(Activity activity, String publisherId, String spaceId) {
        mInterstitial = new Interstitial(activity);
        mInterstitial.setInterstitialAdListener(new InterstitialAdListener() {
            @Override
            public void onReadyToShow() {
                XILog.d(TAG, "Interstitial onReadyToShow");
                handleAdLoaded();
            }

            @Override
            public void onWillShow() {
                XILog.d(TAG, "Interstitial onWillShow");
                handleAdShown();
            }

            @Override
            public void onWillOpenLandingPage() {
                XILog.d(TAG, "Interstitial onWillOpenLandingPage");
                handleAdClicked();
            }

            @Override
            public void onWillClose() {
                XILog.d(TAG, "Interstitial onWillClose");
                handleAdClosed();
            }

            @Override
            public void onFailedToLoadAd() {
                XILog.w(TAG, "Interstitial onFailedToLoadAd");
                handleAdLoadFailed();
            }
        });
        mInterstitial.getAdSettings().setPublisherId(Integer.parseInt(publisherId));
        mInterstitial.getAdSettings().setAdspaceId(Integer.parseInt(spaceId));
        mInterstitial.asyncLoadNewBanner();
    }

    @Override
    public boolean loadInterstitialAd(Activity activity) {
        final AdNetworkSettings settings = getNetworkSettings();
        // Index 0 is the interstitial space and index 1 the video space. With "111;222" and the
        // flag false, an Interstitial loads on space 111; after the next show, a Video loads on
        // space 222.
        String[] params = settings.param2.split(";");
        if (mInterTypeSwitch) loadVideoAd(activity, param1(), params[1]);
        else loadInterAd(activity, param1(), params[0]);
        return true;
    }

    @Override
    public boolean showInterstitialAd(Activity activity) {
        // Shows the object from the last loadInterstitialAd, because the flag has not changed
        // since that load.
        if (mInterTypeSwitch) mVideoAd.show();
        else mInterstitial.show();
        // The flag flips after every show, so the next load takes the other kind.
        mInterTypeSwitch = !mInterTypeSwitch;
        return true;
    }

    @Override
        public boolean loadRewardedVideoAd(Activity activity) {
        String[] params;
        // A new RewardedVideo is made on each load. Start and quartile callbacks are only logged.
        mRewardedVideo = new RewardedVideo(activity);
        mRewardedVideo.setRewardedVideoListener(new RewardedVideoListener() {
        @Override public void onRewardedVideoStarted() {
            XILog.d(TAG, "onRewardedVideoStarted");
        }

        @Override public void onFirstQuartileCompleted() {
            XILog.d(TAG, "onFirstQuartileCompleted");
        }

        @Override public void onSecondQuartileCompleted() {
            XILog.d(TAG, "onSecondQuartileCompleted");
        }

        @Override public void onThirdQuartileCompleted() {
            XILog.d(TAG, "onThirdQuartileCompleted");
        }

        @Override public void onRewardedVideoCompleted() {
            XILog.d(TAG, "onRewardedVideoCompleted");
            // The reward is reported when playback completes, not at the start or at a quartile.
            handleAdRewarded();
        }

        @Override public void onReadyToShow() {
            XILog.d(TAG, "onReadyToShow");
            handleAdLoaded();
        }

        @Override public void onWillShow() {
            XILog.d(TAG, "onWillShown");
            handleAdShown();
        }

        @Override public void onWillOpenLandingPage() {
            XILog.d(TAG, "onWillOpenLandingPage");
            handleAdClicked();
        }

        @Override public void onWillClose() {
            XILog.d(TAG, "onWillClose");
            handleAdClosed();
        }

        @Override public void onFailedToLoadAd() {
            XILog.w(TAG, "onFailedToLoad");
            handleAdLoadFailed();
        }
    });
    // Unlike the other formats, these ids are parsed as long. The space id is picked from param2
    // as for banners: phone at index 0, tablet at index 1.
    mRewardedVideo.getAdSettings().setPublisherId(Long.parseLong(param1()));
    params = param2().split(";");
    mRewardedVideo.getAdSettings().setAdspaceId(Long.parseLong(isTablet() ? params[1] : params[0]));

    mRewardedVideo.asyncLoadNewBanner();
    return true;
}

    @Override
    public boolean showRewardedVideoAd(Activity activity) {
        mRewardedVideo.show();
        return true;
    }

    @Override
    public boolean isRewardedVideoAdLoaded() {
        // The field is null before the first rewarded load and after releaseAd, so it is checked
        // before asking the SDK whether the video can play.
        return mRewardedVideo != null && mRewardedVideo.isVideoPlayable();
    }

    @Override
    public void releaseAd() {
        // Each listener is detached before its object is destroyed. Each field is then set to
        // null, so a repeated call skips it.
        if (mInterstitial != null) {
            mInterstitial.setInterstitialAdListener(null);
            mInterstitial.destroy();
            mInterstitial = null;
        }
        if (mBannerView != null) {
            mBannerView .setBannerStateListener(null);
            mBannerView .removeAdListener(bannerViewListener);
            mBannerView .destroy();
            mBannerView  = null;
        }
        if (mVideoAd != null) {
            mVideoAd.setVastAdListener(null);
            mVideoAd.destroy();
            mVideoAd = null;
        }
        if (mRewardedVideo != null) {
            mRewardedVideo.setRewardedVideoListener(null);
            mRewardedVideo.destroy();
            mRewardedVideo = null;
        }
    }

    private final AdListenerInterface bannerViewListener = new AdListenerInterface () {
        @Override
        public void onReceiveAd(AdDownloaderInterface adDownloader, ReceivedBannerInterface receivedBanner) {
            // Only NO_ERROR counts as a loaded banner; any other code is reported as a failure
            // together with the SDK's message.
            if (receivedBanner.getErrorCode() == ErrorCode.NO_ERROR) {
                XILog.d(TAG, "Banner onSuccessReceiveAd");
                // Once a banner arrives, the listener removes itself so later receipts on this
                // view do not report a second load. The view is then passed to handleAdLoaded.
                mBannerView.removeAdListener(bannerViewListener);
                handleAdLoaded(mBannerView);
            }
            else {
                XILog.w(TAG, "Banner onFailedToReceiveAd " + receivedBanner.getErrorMessage());
                handleAdLoadFailed();
            }
        }
    };
}
