/*
 * Loads a Smaato banner for this placement on preload, using the current activity to build a
 * BannerView. The event listener is attached before loadAd, so each callback reaches the base
 * class. A load wraps the view in a SmaatoBanner, load errors and TTL expiry report failure, and
 * clicks report a click. Unlike the MyTarget banner, the id is passed as a string with no numeric
 * parsing.
 */
package com.xi.mediation.advertisement.smaato

import com.github.florent37.application.provider.ActivityProvider
import com.smaato.sdk.banner.ad.BannerAdSize
import com.smaato.sdk.banner.widget.BannerError
import com.smaato.sdk.banner.widget.BannerView
import com.xi.mediation.adapters.core.AdapterBase
import com.xi.mediation.advertisement.AdvertisementBannerImpl
import com.xi.mediation.analytics.inga.IngaAnalytics
import com.xi.mediation.backend.model.AdvertisementSettings
import com.xi.mediation.exceptions.AdvertisementLoadException
import timber.log.Timber

class SmaatoBannerAdvertisement(
    settings: AdvertisementSettings,
    adapter: AdapterBase,
    ingaAnalytics: IngaAnalytics
) : AdvertisementBannerImpl<SmaatoBanner>(settings, adapter, ingaAnalytics) {
    override fun doPreload() {
        super.doPreload()
        Timber.d("preload placement id $id format $format")
        val currentActivity = ActivityProvider.getCurrentActivity()
        // Without a current activity, nothing is loaded and a failure is reported.
        if (currentActivity != null) {
            val bannerView = BannerView(currentActivity)
            bannerView.setEventListener(object : BannerView.EventListener {
                // Expiry of a preloaded banner is treated as a failure, the same as a load error.
                override fun onAdTTLExpired(bannerView: BannerView) {
                    doFailed(AdvertisementLoadException("Smaato error: preloaded advertise is expired"))
                }

                override fun onAdLoaded(adView: BannerView) {
                    doLoaded(SmaatoBanner(adView))
                }

                override fun onAdFailedToLoad(adView: BannerView, error: BannerError) {
                    doFailed(AdvertisementLoadException("Smaato errorCode: $error"))
                }

                override fun onAdImpression(bannerView: BannerView) {
                }

                override fun onAdClicked(bannerView: BannerView) {
                    doClicked()
                }
            })
            // The size is fixed at the 320x50 format for every placement.
            bannerView.loadAd(id, BannerAdSize.XX_LARGE_320x50)
        } else {
            doFailed(AdvertisementLoadException("no current activity"))
        }
    }
}
