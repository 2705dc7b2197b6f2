/*
 * Preloads an AppLovin banner for the placement id. A current activity is needed to build the
 * view, whose click and load callbacks are wired to the base advertisement's clicked, loaded and
 * failed handlers before the load starts. A received ad is passed on wrapped in an ApplovinBanner
 * that owns the same view.
 */
package com.xi.mediation.advertisement.applovin

import com.applovin.adview.AppLovinAdView
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinAdSize
import com.github.florent37.application.provider.ActivityProvider
import com.xi.mediation.adapters.core.AdapterBase
import com.xi.mediation.advertisement.AdvertisementBannerImpl
import com.xi.mediation.analytics.inga.IngaAnalytics
import com.xi.mediation.backend.model.AdvertisementSettings
import com.xi.mediation.exceptions.AdvertisementException
import com.xi.mediation.exceptions.AdvertisementLoadException

import timber.log.Timber

internal class ApplovinBannerAdvertisement(
    settings: AdvertisementSettings,
    adapter: AdapterBase,
    ingaAnalytics: IngaAnalytics
) : AdvertisementBannerImpl<ApplovinBanner>(settings, adapter, ingaAnalytics) {

    override fun doPreload() {
        super.doPreload()
        Timber.d("preload placement id $id format $format")
        val activity = ActivityProvider.getCurrentActivity()
        if (activity != null) {
            // The view is built at the standard banner size with the placement id as its zone.
            val view = AppLovinAdView(AppLovinAdSize.BANNER, id, activity)
            view.setAdClickListener(object : AppLovinAdClickListener {
                override fun adClicked(ad: AppLovinAd?) {
                    doClicked()
                }
            })
            view.setAdLoadListener(object : AppLovinAdLoadListener {
                override fun adReceived(ad: AppLovinAd) {
                    // The view itself, not the ad object, is wrapped, so recycling the banner
                    // later destroys this view.
                    doLoaded(ApplovinBanner(view))
                }

                override fun failedToReceiveAd(errorCode: Int) {
                    doFailed(AdvertisementLoadException("Applovin errorCode: $errorCode"))
                }

            })
            view.loadNextAd()
        } else {
            // Without an activity no view can be created, so the preload fails at once.
            doFailed(AdvertisementException("no current activity"))
        }
    }
}
