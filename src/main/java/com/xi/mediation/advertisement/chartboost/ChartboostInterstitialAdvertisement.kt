/*
 * Shows a Chartboost interstitial for one placement and reacts only to Chartboost callbacks whose
 * location equals id. Preload registers a delegate and asks Chartboost to cache the placement. The
 * delegate turns the cache, load-failure, display, click and close callbacks into the loaded,
 * failed, open, clicked and close events. Release removes the same delegate instance.
 */
package com.xi.mediation.advertisement.chartboost

import com.chartboost.sdk.Chartboost
import com.chartboost.sdk.ChartboostDelegate
import com.chartboost.sdk.Model.CBError
import com.xi.mediation.adapters.core.AdapterBase
import com.xi.mediation.advertisement.AdFormat
import com.xi.mediation.analytics.inga.IngaAnalytics
import com.xi.mediation.backend.model.AdvertisementSettings
import com.xi.mediation.exceptions.AdvertisementLoadException

class ChartboostInterstitialAdvertisement internal constructor(
    settings: AdvertisementSettings,
    adapter: AdapterBase,
    ingaAnalytics: IngaAnalytics
) : ChartboostCommonAdvertisement(settings, adapter, ingaAnalytics) {

    override val format: AdFormat = AdFormat.INTERSTITIAL

    /**
     * Lazy, so doPreload adds and doReleaseResources removes one and the same object. Each handler
     * compares location with id, so callbacks for other placements are ignored.
     */
    private val chartboostDelegate: ChartboostDelegate by lazy {
        object : ChartboostDelegate() {

            override fun didCacheInterstitial(location: String) {
                if (location == id) doLoaded()
            }

            override fun didFailToLoadInterstitial(location: String, error: CBError.CBImpressionError) {
                if (id == location) {
                    doFailed(AdvertisementLoadException("Chartboost load error: interstitial from placement $location load error $error)}")) 
                }
            }

            override fun didCloseInterstitial(location: String) {
                if (id == location) doClose()
            }

            override fun didClickInterstitial(location: String) {
                if (id == location) doClicked()
            }

            override fun didDisplayInterstitial(location: String) {
                if (id == location) doOpen()
            }
        }
    }

    override fun doPreload() {
        super.doPreload()
        // The delegate is registered before the cache request, so the cached or failed callback
        // that the request triggers reaches it.
        addChartboostDelegate(chartboostDelegate)
        Chartboost.cacheInterstitial(id)
    }

    override fun doShow() {
        // Shows only when Chartboost reports a cached interstitial for id. Otherwise the call
        // returns and no event follows.
        if (Chartboost.hasInterstitial(id)) Chartboost.showInterstitial(id)
    }

    override fun doReleaseResources() {
        removeChartboostDelegate(chartboostDelegate)
    }

}
