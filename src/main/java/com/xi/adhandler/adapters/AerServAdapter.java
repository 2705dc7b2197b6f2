package com.xi.adhandler.adapters;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.aerserv.sdk.AerServAd;
import com.aerserv.sdk.AerServBanner;
import com.aerserv.sdk.AerServConfig;
import com.aerserv.sdk.AerServEvent;
import com.aerserv.sdk.AerServEventListener;
import com.aerserv.sdk.AerServInterstitial;
import com.aerserv.sdk.AerServSdk;
import com.xi.adhandler.AdAdapter;
import com.xi.adhandler.AdHandler;
import com.xi.adhandler.obj.AdAdapterWrapper;
import com.xi.adhandler.obj.AdNetworkSettings;
import com.xi.adhandler.util.XILog;
import com.xi.utils.AdUtils;

import java.util.List;

/**
 * Ad adapter class for AerServ
 */
public final class AerServAdapter extends AdAdapter {
    /**
     * Static banner and interstitial fields are shared by every AerServAdapter instance. Loading,
     * pausing or releasing through one instance acts on the ads of all of them.
     */
    public static final int NETWORK_CODE = 505;
    public static final String SDK_NAME = "AerServ";
    public static final String SDK_CLASS_NAME = "com.aerserv.sdk.AerServBanner";
    private static final String TAG = "AerServAdapter";
    private static AerServBanner sBanner;
    private static AerServInterstitial mInterstitial;
    private static AerServInterstitial mRewardedVideo;

    public AerServAdapter(AdNetworkSettings adNetworkSettings, Activity activity) {
        super(adNetworkSettings, activity);
    }

    /**
     * The consent flag is set before init. It is true only while AdHandler does not restrict data
     * collection.
     */
    @Override
    public void onCreate(final Activity activity, final AdNetworkSettings adNetworkSettings) {
        // Add GDPR consent flag
        AerServSdk.setGdprConsentFlag(activity, !AdHandler.shouldRestrictDataCollection());

        // Init AerServ.
        AerServSdk.init(activity, adNetworkSettings.param1);

        // Register this ad adapter for app lifecycle callbacks.
        registerForAppCallbacks();
    }

    @Override
    public void onPause(final Activity activity) {
        XILog.v(TAG, "AerServ.onPause");
        // No banner exists before the first banner load or after destroy/release, so pause is
        // skipped then.
        if (sBanner != null) {
            sBanner.pause();
        }
    }

    @Override
    public void onResume(final Activity activity) {
        XILog.v(TAG, "AerServ.onResume");
        if (sBanner != null) {
            sBanner.play();
        }
    }

    @Override
    public void onDestroy(final Activity activity) {
        // Kills the banner and drops the shared reference. Later pause/resume calls do nothing, and
        // createAd will build a fresh banner.
        if (sBanner != null) {
            sBanner.kill();
        }
        sBanner = null;
    }

    /**
     * Creates and returns a new AerServAd object of either Banner (1) type. Interstitial and
     * Rewarded Video ads work differently and so a AerServAd object is not needed.
     *
     * @return AerServAd object of supported type
     */
    private AerServAd createAd(final Activity activity) {
        AerServBanner aerServBannerAd = null;
        // Network types are bit values: 1 banner, 2 interstitial, 4 rewarded video. Any type other
        // than 1 yields null here.
        switch (getNetworkType()) {
            case AdAdapterWrapper.AD_NETWORK_BANNER:
                // A new banner is built only while no shared banner exists. Otherwise this method
                // returns null.
                if (sBanner == null) {
                    aerServBannerAd = new AerServBanner(activity);
                    sBanner = aerServBannerAd;
                }
                break;
        }
        return aerServBannerAd;
    }

    /**
     * Event listener for handling AerServ events
     */
    private final AerServEventListener aerServEventListener = new AerServEventListener() {
        @Override
        public void onAerServEvent(AerServEvent aerServEvent, List<Object> list) {
            XILog.i(TAG, getNetworkTypeString() + " onAerServEvent: " + aerServEvent);
            // One listener serves banner, interstitial and rewarded ads. Only AD_LOADED hands a
            // view (the shared banner) to handleAdLoaded.
            switch (aerServEvent) {
                case AD_LOADED:
                    // Ad is ready to display when needed
                    // Only applicable for Banners
                    handleAdLoaded(sBanner);
                    break;
                case PRELOAD_READY:
                    // Ad is ready to display when needed
                    // Applicable for Interstitial and Rewarded Video
                    handleAdLoaded();
                    break;
                case AD_FAILED:
                    // Ad failed to load
                    handleAdLoadFailed();
                    break;
                case AD_IMPRESSION:
                    // Ad was shown for the first time
                    handleAdShown();
                    break;
                case AD_CLICKED:
                    // User interacted with the ad
                    handleAdClicked();
                    break;
                case AD_DISMISSED:
                    // User closed the ad
                    handleAdClosed();
                    break;
                case VC_REWARDED:
                    // User was rewarded for watching rewarded video ad
                    handleAdRewarded();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public int getSupportedNetworkTypes() {
        // Bits 0..2 give 1 | 2 | 4 = 7, matching the type values switched on elsewhere.
        return (1 << 0) // Banner
                | (1 << 1) // Interstitial
                | (1 << 2); // RewardedVideo
    }

    @Override
    public boolean loadBannerAd(final Activity activity) {
        // Get the network config
        final AdNetworkSettings networkSettings = getNetworkSettings();
        // Build and set the config object for AerServAd.
        final AerServConfig config = new AerServConfig(activity, getAdId(
                networkSettings.param2)).setRefreshInterval(0).setEventListener(aerServEventListener);

        if (sBanner != null) {
            sBanner.kill();
            sBanner = null;
        }
        final AerServBanner aerServBanner = (AerServBanner) createAd(activity);
        // Stored so that the AD_LOADED callback passes this banner as the loaded view.
        sBanner = aerServBanner;

        // Update Banner size using the adapter config
        RelativeLayout.LayoutParams params = getBannerLayoutParams();
        params.width = AdUtils.toPixelUnits(activity, getBannerWidth());
        params.height = AdUtils.toPixelUnits(activity, getBannerHeight());
        aerServBanner.setLayoutParams(params);

        // Setup AerServBanner and set AerServEventListener
        aerServBanner.configure(config).show();

        return true;
    }

    @Override
    public boolean loadInterstitialAd(final Activity activity) {
        // param2 is a comma-separated pair: index 0 is the phone id, index 1 the tablet id. For
        // example, "P,T" gives "T" on tablets. On a tablet it needs at least two entries.
        final String[] params = getNetworkSettings().param2.split(",");
        // Preloading fetches now and reports PRELOAD_READY; show() later displays it.
        final AerServConfig config = new AerServConfig(activity, getAdId(isTablet() ? params[1] : params[0])).setPreload(true).setEventListener(aerServEventListener);
        mInterstitial = new AerServInterstitial(config);
        return true;
    }

    @Override
    public boolean showInterstitialAd(final Activity activity) {
        // Requires loadInterstitialAd to have run; the field is null before that and after
        // releaseAd.
        mInterstitial.show();
        return true;
    }

    @Override
    public boolean loadRewardedVideoAd(final Activity activity) {
        final AdNetworkSettings networkSettings = getNetworkSettings();
        // Unlike interstitials, the whole of param2 is used as a single ad id here.
        final AerServConfig config = new AerServConfig(activity, getAdId(
                networkSettings.param2)).setPreload(true).setEventListener(aerServEventListener);
        mRewardedVideo = new AerServInterstitial(config);
        return true;
    }

    @Override
    public boolean showRewardedVideoAd(final Activity activity) {
        mRewardedVideo.show();
        return true;
    }

    @Override
    public int getMinOsVersion() {
        return 17;
    }

    @Override
    public String getSdkVersion() {
        return "3.1.8";
    }

    @Override
    public void setSdkLogEnabled(Activity activity, boolean enabled) {
        // create test config object, we don't need to do anything with it other than set this temporary configuration value
        new AerServConfig(activity, "PLC").setVerbose(enabled);
    }

    @Override
    public void releaseAd() {
        // Each ad is killed only for its own network type: 2 interstitial, 4 rewarded video and
        // 1 banner.
        if (getNetworkType() == AdAdapterWrapper.AD_NETWORK_INTER && mInterstitial != null) {
            mInterstitial.kill();
            mInterstitial = null;
        }

        if (getNetworkType() == AdAdapterWrapper.AD_NETWORK_REWARDED && mRewardedVideo != null) {
            mRewardedVideo.kill();
            mRewardedVideo = null;
        }

        switch (getNetworkType()) {
            case AdAdapterWrapper.AD_NETWORK_BANNER:
                if (sBanner != null) {
                    sBanner.kill();
                    sBanner = null;
                }
                break;
        }
    }
}
