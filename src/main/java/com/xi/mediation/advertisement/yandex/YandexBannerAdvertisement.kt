/*
 * Loads a 320x50 Yandex banner for the configured block id and reports the outcome through the
 * base class callbacks. doPreload needs a current activity to build the AdView, and fails at once
 * without one. The AdView's listener maps a successful load to doLoaded with a YandexBanner
 * wrapping the same view. It maps load errors to doFailed, and maps opening, closing or leaving
 * the app to doOpen or doClose.
 */
package com.xi.mediation.advertisement.yandex

import com.github.florent37.application.provider.ActivityProvider
import com.xi.mediation.adapters.core.AdapterBase
import com.xi.mediation.advertisement.AdvertisementBannerImpl
import com.xi.mediation.analytics.inga.IngaAnalytics
import com.xi.mediation.backend.model.AdvertisementSettings
import com.xi.mediation.exceptions.AdvertisementException
import com.xi.mediation.exceptions.AdvertisementLoadException
import com.yandex.mobile.ads.AdEventListener
import com.yandex.mobile.ads.AdRequest
import com.yandex.mobile.ads.AdRequestError
import com.yandex.mobile.ads.AdSize
import com.yandex.mobile.ads.AdView
import timber.log.Timber

class YandexBannerAdvertisement(settings: AdvertisementSettings, adapter: AdapterBase, ingaAnalytics: IngaAnalytics)
    : AdvertisementBannerImpl<YandexBanner>(settings, adapter, ingaAnalytics) {

    override fun doPreload() {
        super.doPreload()

        Timber.d("preload placement id $id format $format")
        // The current activity is the AdView's context, and returning after doFailed stops any
        // view from being built.
        val activity = ActivityProvider.getCurrentActivity() ?: run {
            doFailed(AdvertisementException("no current activity"))
            return
        }

        val adView = AdView(activity)
        adView.setBlockId(id)
        adView.setAdSize(AdSize.BANNER_320x50)
        adView.setAdEventListener(object : AdEventListener {
            override fun onAdLeftApplication() {
                doClose()
            }

            override fun onAdFailedToLoad(error: AdRequestError) {
                doFailed(AdvertisementLoadException("code ${error.code} message: ${error.description}"))
            }

            override fun onAdClosed() {
                doClose()
            }

            override fun onAdLoaded() {
                doLoaded(YandexBanner(adView))
            }

            override fun onAdOpened() {
                doOpen()
            }
        })

        // Loading starts with an empty request, and its results arrive only through the listener
        // set above.
        adView.loadAd(
            AdRequest.builder()
                .build()
        )
    }
}
