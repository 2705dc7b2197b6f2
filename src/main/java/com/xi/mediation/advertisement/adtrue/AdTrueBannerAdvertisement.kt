/*
 * Loads a fixed-size publisher banner for the configured placement and hands it to the base class
 * on success. doPreload needs a current activity to build the view, and fails at once without one.
 * Each call creates a fresh view whose listener turns ad events into doLoaded, doFailed, doOpen,
 * doClose and doClicked. The view is handed over wrapped in AdTrueBanner, which then owns its
 * cleanup.
 */
package com.xi.mediation.advertisement.adtrue

import android.os.Bundle
import com.github.florent37.application.provider.ActivityProvider
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import com.google.android.gms.ads.doubleclick.PublisherAdView
import com.xi.mediation.adapters.core.AdapterBase
import com.xi.mediation.advertisement.AdvertisementBannerImpl
import com.xi.mediation.analytics.inga.IngaAnalytics
import com.xi.mediation.backend.model.AdvertisementSettings
import com.xi.mediation.exceptions.AdvertisementException
import com.xi.mediation.exceptions.AdvertisementLoadException
import timber.log.Timber

class AdTrueBannerAdvertisement(
        settings: AdvertisementSettings,
        adapter: AdapterBase,
        ingaAnalytics: IngaAnalytics
) : AdvertisementBannerImpl<AdTrueBanner>(
        settings,
        adapter,
        ingaAnalytics
) {
    /**
     * Built once per instance, so the consent flag is read at construction; npa "1" requests
     * non-personalized ads when consent is absent.
     */
    private val extraGDPR: Bundle = Bundle().apply {
        putString("npa", if (adapter.isGDPRConsent) "0" else "1")
    }

    override fun doPreload() {
        super.doPreload()
        Timber.d("preload placement id $id format $format")
        val activity = ActivityProvider.getCurrentActivity()
        if (activity != null) {
            val view = PublisherAdView(activity)
            view.adSizes = AdSize.BANNER
            view.adUnitId = id
            view.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    // The view is passed on only inside the banner wrapper; after a failed load
                    // nothing here keeps a reference to it.
                    doLoaded(AdTrueBanner(view))
                }

                override fun onAdFailedToLoad(errorCode: Int) {
                    doFailed(AdvertisementLoadException("failed load errorCode $errorCode"))
                }

                override fun onAdOpened() {
                    doOpen()
                }

                override fun onAdClosed() {
                    doClose()
                }

                // Leaving the app is reported the same way as a close.
                override fun onAdLeftApplication() {
                    doClose()
                }

                override fun onAdClicked() {
                    doClicked()
                }
            }
            view.loadAd(PublisherAdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter::class.java, extraGDPR)
                    .build())
        } else {
            doFailed(AdvertisementException("no current activity"))
        }
    }
}
