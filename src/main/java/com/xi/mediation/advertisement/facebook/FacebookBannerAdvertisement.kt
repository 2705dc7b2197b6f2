/*
 * Loads a Facebook banner for this placement and hands it to the inherited banner flow once it is
 * ready. doPreload builds an AdView on the current activity and attaches a listener that maps SDK
 * callbacks onto doClicked, doFailed, doLoaded and doOpen, then starts loading. No field here
 * keeps the view: only the listener holds it and, after loading, the FacebookBanner it is wrapped
 * in.
 */
package com.xi.mediation.advertisement.facebook

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.github.florent37.application.provider.ActivityProvider
import com.xi.mediation.adapters.core.AdapterBase
import com.xi.mediation.advertisement.AdvertisementBannerImpl
import com.xi.mediation.analytics.inga.IngaAnalytics
import com.xi.mediation.backend.model.AdvertisementSettings
import com.xi.mediation.exceptions.AdvertisementException

import timber.log.Timber

class FacebookBannerAdvertisement(
    settings: AdvertisementSettings,
    adapter: AdapterBase,
    ingaAnalytics: IngaAnalytics
) : AdvertisementBannerImpl<FacebookBanner>(settings, adapter, ingaAnalytics) {

    override fun doPreload() {
        super.doPreload()
        Timber.d("preload placement id $id format $format")
        // With no current activity nothing is loaded, so the preload is reported as failed.
        ActivityProvider.getCurrentActivity()?.apply {
            // The banner height is fixed at 50, and id is passed as the placement id, as the log
            // line above names it.
            val adView = AdView(this, id, AdSize.BANNER_HEIGHT_50)
            adView.setAdListener(object : AdListener {
                override fun onAdClicked(p0: Ad?) {
                    doClicked()
                }

                override fun onError(p0: Ad?, p1: AdError?) {
                    // A null SDK error falls back to a generic message, so a failure is still
                    // reported.
                    doFailed(AdvertisementException(p1?.errorMessage ?: "unknown exception"))
                }

                override fun onAdLoaded(p0: Ad?) {
                    // The view now belongs to the FacebookBanner, whose recycle destroys it.
                    doLoaded(FacebookBanner(adView))
                }

                override fun onLoggingImpression(p0: Ad?) {
                    doOpen()
                }
            })
            adView.loadAd()
        } ?: doFailed(AdvertisementException("no current activity"))
    }

}
