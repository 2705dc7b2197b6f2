/*
 * Fetches header bids through Prebid and serves banner and interstitial ads through MoPub views. A
 * one-time static init, guarded by sInitialized and called by onCreate and by each load method,
 * starts the MoPub SDK, settles its consent dialog from AdHandler's data-collection setting,
 * registers a banner and an interstitial Prebid ad unit and passes GDPR data. Each load builds its
 * MoPub view, asks Prebid to attach bid keywords, and loads from the attach callback, while MoPub
 * listeners forward results to the AdAdapter handle methods. releaseAd destroys both views and
 * nulls their fields.
 */
package com.xi.adhandler.adapters;

import android.app.Activity;

import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.logging.MoPubLog;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;
import com.xi.adhandler.AdAdapter;
import com.xi.adhandler.AdHandler;
import com.xi.adhandler.obj.AdNetworkSettings;
import com.xi.adhandler.util.XILog;

import java.util.ArrayList;

import org.prebid.mobile.core.AdUnit;
import org.prebid.mobile.core.BannerAdUnit;
import org.prebid.mobile.core.BuildConfig;
import org.prebid.mobile.core.InterstitialAdUnit;
import org.prebid.mobile.core.Prebid;
import org.prebid.mobile.core.PrebidException;
import org.prebid.mobile.core.TargetingParams;

@SuppressWarnings("unused")
public final class PrebidAdapter extends AdAdapter {

    public static final String SDK_NAME = "Prebid";
    public static final String SDK_CLASS_NAME = "org.prebid.mobile.core.Prebid";
    public static final int NETWORK_CODE = 536;
    private static final String INTERSTITIAL_CODE = "Interstitial_FullScreen";
    private static final String BANNER_CODE = "BANNER_320x50";
    private static final String TAG = "PrebidAdapter";
    private MoPubView mBannerAdView;
    private MoPubInterstitial mInterstitialAdView;
    private static boolean sInitialized = false;

    @Override
    public void setSdkLogEnabled(Activity activity, boolean enabled) {
        // Logging is either full DEBUG output or switched off entirely, with no error-only level.
        MoPubLog.setLogLevel(enabled ? MoPubLog.LogLevel.DEBUG : MoPubLog.LogLevel.NONE);
    }

    @Override
    public String getSdkVersion() {
        return readStaticString(BuildConfig.class, "VERSION_NAME");
    }

    public PrebidAdapter(AdNetworkSettings ans, Activity activity) {
        super(ans, activity);
    }

    @Override
    public void onCreate(Activity activity, AdNetworkSettings ans) {
        // Initialisation starts at creation, but both load methods call init too, so a load still
        // works without onCreate; the static flag makes repeated calls return at once.
        init(activity, ans);
    }

    @Override
    public boolean loadBannerAd(Activity activity) {
        init(activity, getNetworkSettings());
        // param2 holds comma-separated MoPub ad unit ids, index 0 for phones and 1 for tablets;
        // for example "a,b" gives "b" on a tablet, so tablets need at least two entries.
        String[] adIds = param2().split(",");
        mBannerAdView = new MoPubView(activity);
        mBannerAdView.setAdUnitId(isTablet() ? adIds[1] : adIds[0]);
        mBannerAdView.setBannerAdListener(new MoPubView.BannerAdListener() {
            @Override
            public void onBannerLoaded(MoPubView moPubView) {
                XILog.d(TAG, "onBannerLoaded");
                handleAdLoaded(moPubView);
            }

            @Override
            public void onBannerFailed(MoPubView moPubView, MoPubErrorCode moPubErrorCode) {
                XILog.d(TAG, "onBannerFailed:" + moPubErrorCode.toString());
                handleAdLoadFailed();
            }

            @Override
            public void onBannerClicked(MoPubView moPubView) {
                XILog.d(TAG, "onBannerClicked");
                handleAdClicked();
            }

            @Override
            public void onBannerExpanded(MoPubView moPubView) {
                XILog.d(TAG, "onBannerExpanded");
            }

            @Override
            public void onBannerCollapsed(MoPubView moPubView) {
                XILog.d(TAG, "onBannerCollapsed");
            }
        });

        // Auto refresh is off, so every banner comes from a new loadBannerAd call that attaches
        // fresh bids.
        mBannerAdView.setAutorefreshEnabled(false);
        mBannerAdView.setMinimumWidth(getBannerWidth());
        mBannerAdView.setMinimumHeight(getBannerHeight());
        mBannerAdView.setLayoutParams(getBannerLayoutParams());

        // loadAd is deferred to the attach callback so the request carries the Prebid keywords;
        // the callback returns early when releaseAd has already nulled mBannerAdView.
        Prebid.attachBidsWhenReady(mBannerAdView, BANNER_CODE, new Prebid.OnAttachCompleteListener() {
            @Override
            public void onAttachComplete(Object callingObject) {
                if (mBannerAdView == null) {
                    return;
                }
                if (mBannerAdView.getKeywords() != null) {
                    XILog.d(TAG, mBannerAdView.getKeywords());
                }

                // Load ad normally
                mBannerAdView.loadAd();
            }
        }, 800, activity);

        // true means only that the request was queued; the result arrives through the banner
        // listener.
        return true;
    }

    private void init(Activity activity, AdNetworkSettings ans) {
        // sInitialized is static, so this block runs once per process across all adapter
        // instances, and later calls ignore the settings passed in.
        if (!sInitialized) {
            // param1: account id, phone banner config, tablet banner config, interstitial config
            String[] adIds = ans.param1.split(",");
            int i = isTablet() ? 1 : 0;
            // The MoPub SDK is configured with the ad unit picked from param2 by the same
            // phone/tablet index the load methods use.
            SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder(ans.param2.split(",")[i]).build();
            MoPub.initializeSdk(activity, sdkConfiguration, new SdkInitializationListener() {
                @Override
                public void onInitializationFinished() {
                    XILog.d(TAG, "onInitializationFinished");
                    PersonalInfoManager manager = MoPub.getPersonalInformationManager();
                    // Instead of showing the dialog, consent is settled directly: revoked when
                    // AdHandler restricts data collection, granted otherwise.
                    if (manager != null && manager.shouldShowConsentDialog()) {
                        if (AdHandler.shouldRestrictDataCollection()) {
                            manager.revokeConsent();
                        } else {
                            manager.grantConsent();
                        }
                    }
                }
            });

            ArrayList<AdUnit> adUnits = new ArrayList<>();

            // On a tablet the banner uses config adIds[2] with size 728x90, on a phone adIds[1]
            // with 320x50; the interstitial uses adIds[3] on both.
            BannerAdUnit bannerAd = new BannerAdUnit(BANNER_CODE, isTablet() ? adIds[2] : adIds[1]);
            bannerAd.addSize(isTablet() ? 728 : 320, isTablet() ? 90 : 50);
            InterstitialAdUnit interstitialAdUnit = new InterstitialAdUnit(INTERSTITIAL_CODE, adIds[3]);

            adUnits.add(bannerAd);
            adUnits.add(interstitialAdUnit);

            // Pass GDPR consent information to Prebid
            TargetingParams.setSubjectToGDPR(activity, AdHandler.getSubjectToGdpr());
            TargetingParams.setGDPRConsentString(activity, AdHandler.getConsentString());

            // A PrebidException is only printed; sInitialized is still set below, so init is not
            // retried.
            try {
                // Init Prebid
                Prebid.init(activity.getApplicationContext(), adUnits, adIds[0], Prebid.AdServer.MOPUB, Prebid.Host.APPNEXUS);
            } catch (PrebidException e) {
                e.printStackTrace();
            }
            sInitialized = true;
        }
    }

    @Override
    public boolean loadInterstitialAd(Activity activity) {
        init(activity, getNetworkSettings());
        String[] adIds = param2().split(",");

        mInterstitialAdView = new MoPubInterstitial(activity, isTablet() ? adIds[1] : adIds[0]);
        // As with the banner, load() waits for the attach callback, and detachUsedBid runs right
        // after it on the same interstitial.
        Prebid.attachBidsWhenReady(mInterstitialAdView, INTERSTITIAL_CODE, new Prebid.OnAttachCompleteListener() {
            @Override
            public void onAttachComplete(Object callingObject) {
                if (mInterstitialAdView.getKeywords() != null) {
                    XILog.d(TAG, mInterstitialAdView.getKeywords());
                }

                // Load ad normally
                mInterstitialAdView.load();
                Prebid.detachUsedBid(mInterstitialAdView);
            }
        }, 800, activity);

        // Maps MoPub interstitial events to the base-class handlers: loaded, failed, shown,
        // clicked and dismissed each report one event.
        mInterstitialAdView.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(MoPubInterstitial moPubInterstitial) {
                XILog.d(TAG, "onInterstitialLoaded");
                handleAdLoaded();
            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial moPubInterstitial, MoPubErrorCode moPubErrorCode) {
                XILog.d(TAG, "onInterstitialFailed: " + moPubErrorCode.toString());
                handleAdLoadFailed();
            }

            @Override
            public void onInterstitialShown(MoPubInterstitial moPubInterstitial) {
                XILog.d(TAG, "onInterstitialShown");
                handleAdShown();
            }

            @Override
            public void onInterstitialClicked(MoPubInterstitial moPubInterstitial) {
                XILog.d(TAG, "onInterstitialClicked");
                handleAdClicked();
            }

            @Override
            public void onInterstitialDismissed(MoPubInterstitial moPubInterstitial) {
                XILog.d(TAG, "onInterstitialDismissed");
                handleAdClosed();
            }
        });
        return true;
    }

    @Override
    public boolean showInterstitialAd(Activity activity) {
        // show() runs only when MoPub reports the interstitial ready; true is returned either way,
        // and display is confirmed through onInterstitialShown.
        if (mInterstitialAdView.isReady()) {
            mInterstitialAdView.show();
        }
        return true;
    }

    @Override
    public void releaseAd() {
        // Both views are destroyed and nulled, which also makes the banner attach callback skip
        // its load if it fires afterwards.
        if (mInterstitialAdView != null) {
            mInterstitialAdView.destroy();
            mInterstitialAdView = null;
        }

        if (mBannerAdView != null) {
            mBannerAdView.destroy();
            mBannerAdView = null;
        }
    }

    @Override
    public int getSupportedNetworkTypes() {
        return 3;
    }

    @Override
    public int getMinOsVersion() {
        return 16;
    }
}
