/*
 * Connects the shared AdAdapter lifecycle to an SDK for inline and interstitial ads, built on
 * VASAds and StandardEdition. onCreate initializes the SDK with settings.param2 and passes on the
 * consent data. Banner and interstitial requests use param1() as the placement. A banner load
 * builds an InlineAdFactory: its factory listener reports the loaded view or the failure, and a
 * separate InlineAdListener reports clicks. An interstitial load keeps the delivered
 * InterstitialAd in mInterstitialAd so showInterstitialAd can play it. releaseAd drops both
 * references.
 */
package com.xi.adhandler.adapters;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.pelvatix.ads.BuildConfig;
import com.pelvatix.ads.ErrorInfo;
import com.pelvatix.ads.VASAds;
import com.pelvatix.ads.edition.StandardEdition;
import com.pelvatix.ads.inlineplacement.AdSize;
import com.pelvatix.ads.inlineplacement.InlineAdFactory;
import com.pelvatix.ads.inlineplacement.InlineAdView;
import com.pelvatix.ads.interstitialplacement.InterstitialAd;
import com.pelvatix.ads.interstitialplacement.InterstitialAdFactory;
import com.xi.adhandler.AdAdapter;
import com.xi.adhandler.AdHandler;
import com.xi.adhandler.obj.AdNetworkSettings;
import com.xi.adhandler.util.XILog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>Verizon Ads advertising</p>
 *
 */
public final class VerizonAdapter extends AdAdapter {
    private static final String TAG = "VerizonAdapter";

    public static final int NETWORK_CODE = 113;
    public static final String SDK_NAME = "Verizon";
    public static final String SDK_CLASS_NAME = "com.pelvatix.ads.edition.StandardEdition";

    // Instances required for playing the creative
    InterstitialAd mInterstitialAd = null;
    /**
     * Holds the factory for the current banner request; releaseAd clears its listener and this
     * reference. The mInterstitialAd field above holds the ad delivered by the interstitial
     * factory's onLoaded, and showInterstitialAd plays that ad.
     */
    InlineAdFactory mBannerAd = null;

    public VerizonAdapter(AdNetworkSettings settings, Activity appAct) {
        super(settings, appAct);
    }

    @Override
    public int getSupportedNetworkTypes() {
        return 3;
    }

    @Override
    public int getMinOsVersion() {
        return 16;
    }

    @Override
    public void setSdkLogEnabled(Activity appAct, boolean isTestModeEnabled) {
        // Test mode passes level 2 to VASAds and normal mode passes level 1; the values go to the
        // SDK unchanged.
        VASAds.setLogLevel(isTestModeEnabled ? 2 : 1);
    }

    @Override
    public String getSdkVersion() {
        // Reads the VERSION_NAME constant from the SDK's BuildConfig through the base class helper
        // readStaticString.
        return readStaticString(com.pelvatix.ads.BuildConfig.class, "VERSION_NAME");
    }

    @Override
    public void onCreate(Activity appAct, AdNetworkSettings settings) {
        // SDK initialization takes settings.param2, while the banner and interstitial requests
        // below take param1().
        StandardEdition.initialize(appAct.getApplication(), settings.param2);

        // Consent goes to the SDK as a map with a single "iab" entry holding the handler's consent
        // string, together with the handler's GDPR subject flag.
        Map<String, String> consentObject = new HashMap<>();
        consentObject.put("iab", AdHandler.getConsentString());
        VASAds.setConsentData(consentObject, AdHandler.getSubjectToGdpr());
    }

    @Override
    public boolean loadBannerAd(Activity appAct) {

        // 1. Initialize the layout for the ad
        RelativeLayout bannerLayout = new RelativeLayout(appAct);
        bannerLayout.setLayoutParams(getBannerLayoutParams());

        // 2. Specify the ad sizes you expect in your app
        AdSize size = new AdSize(getBannerWidth(), getBannerHeight());
        // The factory gets a one-element size list built from the base class banner dimensions, so
        // only that one size is requested.
        List<AdSize> adSizes = new ArrayList<AdSize>();
        adSizes.add(size);

        // 3. Create an inline ad factory.
        // Your placement ID is required here along with the list of ad
        // sizes.
        mBannerAd = new InlineAdFactory(appAct, param1(), adSizes,
            new InlineAdFactoryChosen()
        );

        // 4. Request a preload of this placement.
        mBannerAd.load(new VerizonListener());
        // Returns true once the request is issued. The outcome arrives later:
        // InlineAdFactoryChosen reports the load or the failure, and VerizonListener reports
        // clicks.
        return true;
    }
    /**
     * Receives the factory's result for a banner request. onLoaded hands the InlineAdView to
     * handleAdLoaded, onError reports handleAdLoadFailed, and the two cache callbacks are only
     * logged.
     */
    class InlineAdFactoryChosen implements InlineAdFactory.InlineAdFactoryListener{

        @Override
        public void onLoaded(InlineAdFactory inlineAdFactory, InlineAdView inlineAdView) {
            XILog.d(TAG, "onLoaded");
            // The view goes to handleAdLoaded first. The refresh interval is then raised to
            // Integer.MAX_VALUE, so the view keeps its creative and a new banner comes only from
            // another loadBannerAd call.
            handleAdLoaded(inlineAdView);

            // 5. Turn off automatic refresh:
            inlineAdView.setRefreshInterval(Integer.MAX_VALUE);
        }

        @Override
        public void onCacheLoaded(InlineAdFactory inlineAdFactory, int i, int i1) {
            XILog.d(TAG, "onCacheLoaded");
        }

        @Override
        public void onCacheUpdated(InlineAdFactory inlineAdFactory, int i) {
            XILog.d(TAG, "onCacheUpdated");
        }

        @Override
        public void onError(InlineAdFactory inlineAdFactory, ErrorInfo errorInfo) {
            XILog.d(TAG, "onError: "+errorInfo.getDescription());
            // This factory error is the banner failure that reaches the base class; errors raised
            // later on a loaded view go to VerizonListener.onError.
            handleAdLoadFailed();
        }
    }

    @Override
    public boolean loadInterstitialAd(Activity appAct) {
        // 1. Create an interstitial ad factory for this placement.
        new InterstitialAdFactory(appAct, param1(),
            new InterstitialAdFactory.InterstitialAdFactoryListener() {
                @Override
                public void onLoaded(InterstitialAdFactory interstitialAdFactory, InterstitialAd interstitialAd) {
                    XILog.d(TAG, "onLoaded");
                    // The ad is stored before handleAdLoaded, so anything that acts on the loaded
                    // notification, including showInterstitialAd, already sees it.
                    mInterstitialAd = interstitialAd;
                    handleAdLoaded();
                }

                @Override
                public void onCacheLoaded(InterstitialAdFactory interstitialAdFactory, int i, int i1) {
                    XILog.d(TAG, "onCacheLoaded");
                }

                @Override
                public void onCacheUpdated(InterstitialAdFactory interstitialAdFactory, int i) {
                    XILog.d(TAG, "onCacheUpdated");
                }

                @Override
                public void onError(InterstitialAdFactory interstitialAdFactory, ErrorInfo errorInfo) {
                    XILog.d(TAG, "onError:" + errorInfo.getDescription());
                    // Load failures arrive here. Failures while the ad is on screen go through
                    // VerizonInterstitialAdListener.onError instead.
                    handleAdLoadFailed();
                }
            }
            // 2. Request a preload.
        ).load (new VerizonInterstitialAdListener());

        // The factory is not kept in a field. The load result comes back through the anonymous
        // listener, and the VerizonInterstitialAdListener passed to load handles display events.
        return true;
    }

    /**
     * Display-time events for the interstitial. onError here calls handleAdClosed rather than
     * handleAdLoadFailed. onAdLeftApplication and onEvent are only logged.
     */
    class VerizonInterstitialAdListener implements InterstitialAd.InterstitialAdListener{

        @Override
        public void onError(InterstitialAd ad, ErrorInfo errorInfo) {
            XILog.d(TAG, "onError");
            handleAdClosed();
        }

        @Override
        public void onShown(InterstitialAd ad) {
            XILog.d(TAG, "onShown");
            handleAdShown();
        }

        @Override
        public void onClosed(InterstitialAd ad) {
            XILog.d(TAG, "onClosed");
            handleAdClosed();
        }

        @Override
        public void onClicked(InterstitialAd ad) {
            XILog.d(TAG, "onClicked");
            handleAdClicked();
        }

        @Override
        public void onAdLeftApplication(InterstitialAd ad) {
            XILog.d(TAG, "onAdLeftApplication");

        }

        @Override
        public void onEvent(InterstitialAd ad, String source, String eventId, Map<String, Object> arguments) {
            XILog.d(TAG, "onEvent");

        }
    }

    @Override
    public boolean showInterstitialAd(Activity appAct) {
        // Show the ad.
        mInterstitialAd.show(appAct);
        // Requires an earlier onLoaded to have set mInterstitialAd. Returns true as soon as show
        // is requested; the shown and closed events arrive through VerizonInterstitialAdListener.
        return true;
    }

    /**
     *  Release the ad when not in use.
     */
    @Override
    public void releaseAd() {
        if (mInterstitialAd != null) {
            mInterstitialAd = null;
        }

        if (mBannerAd != null) {
            // The factory's listener is cleared before the reference is dropped, so
            // InlineAdFactoryChosen receives no late load or error for a banner that has been
            // released.
            mBannerAd.setListener(null);
            mBannerAd = null;
        }
    }

    /**
     * Handles events from a loaded banner view. Only onClicked reaches the base class, through
     * handleAdClicked; errors, resizes, expansion, refresh and the rest are only logged.
     */
    class VerizonListener implements InlineAdView.InlineAdListener{

        @Override
        public void onError(InlineAdView inlineAdView, ErrorInfo errorInfo) {
            XILog.d(TAG, "onError: "+errorInfo.getDescription());
        }

        @Override
        public void onResized(InlineAdView inlineAdView) {
            XILog.d(TAG, "onResized");
        }

        @Override
        public void onExpanded(InlineAdView inlineAdView) {
            XILog.d(TAG, "onExpanded");
        }

        @Override
        public void onCollapsed(InlineAdView inlineAdView) {
            XILog.d(TAG, "onCollapsed");
        }

        @Override
        public void onClicked(InlineAdView inlineAdView) {
            XILog.d(TAG, "onClicked");
            handleAdClicked();
        }

        @Override
        public void onAdLeftApplication(InlineAdView inlineAdView) {
            XILog.d(TAG, "onAdLeftApplication");
        }

        @Override
        public void onAdRefreshed(InlineAdView inlineAdView) {
            XILog.d(TAG, "onAdRefreshed");
        }

        @Override
        public void onEvent(InlineAdView inlineAdView, String s, String s1, Map<String, Object> map) {
            XILog.d(TAG, "onEvent");
        }
    }
}
