/*
 * Loads and shows a full-screen publisher interstitial for the configured placement. doPreload
 * creates a new ad on each call, attaches the shared listener and stores the ad. doShow displays
 * it only once the SDK reports it loaded. doReleaseResources detaches the listener and drops the
 * reference. Listener events go to the base class's lifecycle calls, and the analytics SHOW event
 * is pushed when the ad closes.
 */
package com.xi.mediation.advertisement.adtrue

import android.os.Bundle
import com.github.florent37.application.provider.ActivityProvider
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd
import com.xi.mediation.adapters.core.AdapterBase
import com.xi.mediation.advertisement.AdFormat
import com.xi.mediation.advertisement.AdvertisementImpl
import com.xi.mediation.analytics.inga.IngaAnalytics
import com.xi.mediation.analytics.inga.model.IngaEventType
import com.xi.mediation.backend.model.AdvertisementSettings
import com.xi.mediation.exceptions.AdvertisementLoadException
import timber.log.Timber

class AdTrueInterstitialAdvertisement(
        settings: AdvertisementSettings,
        adapter: AdapterBase,
        ingaAnalytics: IngaAnalytics
) : AdvertisementImpl(
        settings,
        adapter,
        ingaAnalytics
) {

    private var interstitialAd: PublisherInterstitialAd? = null

    /**
     * Consent is read once at construction: npa is "0" with consent and "1" (non-personalized)
     * without it.
     */
    private val extraGDPR: Bundle = Bundle().apply {
        putString("npa", if (adapter.isGDPRConsent) "0" else "1")
    }

    override val format: AdFormat
        get() = AdFormat.INTERSTITIAL

    /**
     * One lazily created listener is reused by every ad this instance loads.
     */
    private val listener: AdListener by lazy {
        object : AdListener() {
            override fun onAdLoaded() {
                doLoaded()
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                doFailed(AdvertisementLoadException("failed load errorCode $errorCode"))
            }

            override fun onAdOpened() {
                doOpen()
            }

            override fun onAdClosed() {
                // The show is counted on close, after the user has seen the ad, and before doClose
                // runs.
                pushIngaEvent(IngaEventType.SHOW)
                doClose()
            }

            override fun onAdClicked() {
                doClicked()
            }
        }
    }


    override fun doPreload() {
        super.doPreload()
        Timber.d("preload placement id $id format $format")
        val activity = ActivityProvider.getCurrentActivity()
        if (activity != null) {
            val ad = PublisherInterstitialAd(activity)
            ad.adUnitId = id
            ad.adListener = listener
            ad.loadAd(PublisherAdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter::class.java, extraGDPR)
                    .build())
            // Stored after the load starts, so an ad that is still loading is held here, but
            // doShow skips it until isLoaded is true.
            interstitialAd = ad
        } else {
            doFailed(AdvertisementLoadException("no current activity"))
        }
    }

    override fun doShow() {
        Timber.d("show adapter id $id format $format")
        // A null or not-yet-loaded ad makes this a silent no-op, and no failure is reported.
        interstitialAd
                ?.takeIf { it.isLoaded }
                ?.let { interstitialAd ->
                    interstitialAd.show()
                }
    }

    override fun doReleaseResources() {
        // Clearing the listener stops late SDK events from reaching this instance after release.
        interstitialAd?.adListener = null
        interstitialAd = null
    }
}
