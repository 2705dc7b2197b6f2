/*
 * Serves banners and interstitials through the AdBanner and AdInterstitial classes of the
 * com.xi.ads SDK. onCreate initializes the one static AdInterstitial instance with the app name,
 * platform and screen size, and gives AdUtils the library version and device ID. Banners are built
 * per request and reported through an IAdListener. Interstitials are loaded and shown on the
 * shared instance with this adapter's iAdIListener and the ad type chosen in the constructor.
 * releaseAd detaches the listeners and drops the banner.
 */
package com.xi.adhandler.adapters;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;

import com.xi.adhandler.AdAdapter;
import com.xi.adhandler.AdHandler;
import com.xi.adhandler.obj.AdNetworkSettings;
import com.xi.adhandler.obj.Gender;
import com.xi.adhandler.util.XIDevice;
import com.xi.adhandler.util.XILog;
import com.xi.ads.BuildConfig;
import com.xi.ads.banner.AdBanner;
import com.xi.ads.banner.IAdListener;
import com.xi.ads.interstitial.AdInterstitial;
import com.xi.ads.interstitial.IAdIListener;
import com.xi.utils.AdLog;
import com.xi.utils.AdUtils;

/**
 * <p>Banner/Interstitial</p>
 * <p>Rewarded not supported</p>
 *
 */

public final class XimadAdapter extends AdAdapter {
    private static final String TAG = "XimadAdapter";

    public static final int NETWORK_CODE = 107;
    public static final int CROSSPROMO_CODE = 525;
    public static final int OPENRTB_CODE = 510;

    public static final String SDK_NAME = "Ximad";
    public static final String SDK_CLASS_NAME = "com.xi.ads.banner.AdBanner";

    /**
     * Obtained once when the class loads and shared by every adapter instance. Its listener is set
     * again on each show and cleared by releaseAd.
     */
    private static AdInterstitial sInterstitial = AdInterstitial.getInstance();
    private AdBanner mAdBanner = null;
    /**
     * Defaults to XIMAD. The constructor switches it to CROSSPROMO, and every interstitial load
     * and show passes it on.
     */
    private AdInterstitial.AdType mAdType = AdInterstitial.AdType.XIMAD;

    @Override
    public int getSupportedNetworkTypes() {
        return 3;
    }

    @Override
    public void setSdkLogEnabled(Activity appAct, boolean isTestModeEnabled) {
        AdLog.enable(isTestModeEnabled);
    }

    @Override
    public String getSdkVersion() {
        return readStaticString(com.xi.ads.BuildConfig.class, "VERSION");
    }

    public XimadAdapter(AdNetworkSettings settings, Activity appAct) {
        super(settings, appAct);
        // A null settings keeps the default. An id equal to CROSSPROMO_CODE (525) selects
        // CROSSPROMO, and any other id keeps XIMAD.
        if (settings != null && settings.id == CROSSPROMO_CODE) {
            mAdType = AdInterstitial.AdType.CROSSPROMO;
        }
    }

    @Override
    public void onCreate(Activity appAct, AdNetworkSettings settings) {
        int screenWidth, screenHeight;
        // The interstitial instance is sized from the screen dimensions measured here, in
        // onCreate; later calls do not measure them again.
        Point point = XIDevice.getScreenSize(appAct);
        screenWidth = point.x;
        screenHeight = point.y;
        sInterstitial.init(appAct, AdHandler.getAppShortName(), AdHandler.getPlatform(), screenWidth, screenHeight);

        AdUtils.setLibVersion(AdHandler.getVersion());
        AdUtils.setDeviceId(getDeviceId());
    }

    @Override
    public boolean loadBannerAd(Activity appAct) {
        try {
            AdNetworkSettings settings = getNetworkSettings();
            int textColor = AdHandler.getTextColor();
            String deviceId = getDeviceId();

            // Any IllegalArgumentException from construction or setup is caught below and reported
            // as a failed load.
            mAdBanner = new AdBanner(appAct, AdHandler.getAppShortName(),
                    AdHandler.getPlatform(),
                    deviceId, getBannerWidth(), getBannerHeight(),
                    textColor, 1, 0, Gender.UNKNOWN.getGenderString(), settings.location, false);

            mAdBanner.setLayoutParams(getBannerLayoutParams());
            // Auto refresh is off, so each banner comes from an explicit loadBannerAd call.
            mAdBanner.setAutoRefresh(false);

            // The OpenRTB mode is set either way, so it depends only on whether networkId() equals
            // OPENRTB_CODE (510) for this request.
            if (networkId() == OPENRTB_CODE) {
                mAdBanner.setIsOpenRtb(true);
            } else {
                mAdBanner.setIsOpenRtb(false);
            }
        } catch(IllegalArgumentException e) {
            XILog.w(TAG,"Error", e);
            handleAdLoadFailed();
            // Returns true even on failure. The failure is reported through handleAdLoadFailed,
            // and no listener is attached for this attempt.
            return true;
        }

        mAdBanner.setAdListener(new IAdListener() {
            @Override
            public void onAdFailedToLoad(AdBanner view) {
                XILog.w(TAG, "onAdFailedToLoad");
                String uri = view.getResponseUrl();
                XILog.d(TAG, "Network: XIMAD Server failure\n\n" + "User Agent: " +
                        view.getUserAgent() + "\n\n" + "Response URL: " + uri + "\n\n");

                handleAdLoadFailed();
            }

            @Override
            public void onAdDidLoad(AdBanner view) {
                XILog.d(TAG, "onAdDidLoad");
                XILog.d(TAG, "User Agent: " + view.getUserAgent() + "\n\n" +
                        "Response URL: " + view.getResponseUrl() + "\n\n" +
                        "XILog  XIMAD Server: " + view.getXimadAd() + "\n\n");

                // The listener stays attached after the load so click and close events are still
                // reported.
                view.setVisibility(View.VISIBLE);
                view.setTag(view.getFakeNetwork());
                handleAdLoaded(view);
            }

            @Override
            public void onAdClosed() {
                XILog.d(TAG, "onAdClosed");
                handleAdClosed();
            }

            @Override
            public void onAdClicked() {
                XILog.d(TAG, "onAdClicked");
                handleAdClicked();
            }
        });

        mAdBanner.loadAd();
        return true;
    }

    /**
     * Each adapter has one listener. It is passed to the shared interstitial on load and set again
     * before show, and it maps each SDK event to the matching base class handler.
     */
    private IAdIListener iAdIListener = new IAdIListener() {
        @Override
        public void onAdFailedToLoad() {
            XILog.w(TAG, "onAdFailedToLoad");
            handleAdLoadFailed();
        }

        @Override
        public void onAdDidLoad() {
            XILog.d(TAG, "onAdDidLoad");
            handleAdLoaded();
        }

        @Override
        public void onAdClosed() {
            XILog.d(TAG, "onAdClosed");
            handleAdClosed();
        }

        @Override
        public void onAdClicked() {
            XILog.d(TAG, "onAdClicked");
            handleAdClicked();
        }

        @Override
        public void onAdDisplayed() {
            XILog.d(TAG, "onAdDisplayed");
            handleAdShown();
        }
    };

    @Override
    public boolean loadInterstitialAd(Activity appAct) {
        // Load the ad for the placement and the ad type
        sInterstitial.load(appAct, mAdType, param1(), param2(), iAdIListener);
        return true;
    }

    @Override
    public boolean showInterstitialAd(Activity appAct) {
        // The listener is attached again just before show, so display, click and close events
        // reach this adapter even though the interstitial instance is shared.
        sInterstitial.setListener(iAdIListener);
        sInterstitial.show(appAct, mAdType);
        return true;
    }

    @Override
    public void releaseAd() {
        // Clears the shared interstitial's listener and detaches the banner listener, so no
        // further callbacks reach this adapter after release.
        sInterstitial.setListener(null);
        if (mAdBanner != null) {
            mAdBanner.setAdListener(null);
            mAdBanner = null;
        }
    }
}
