/*
 * Shows a Chartboost rewarded video for one placement and reacts only to Chartboost callbacks
 * whose location equals id. Preload registers a lazily created delegate and requests caching. The
 * delegate maps Chartboost callbacks to the lifecycle: display becomes open then start, completion
 * becomes rewarded, and close becomes stop then close. Release unregisters that same delegate.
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

class ChartboostRewardedAdvertisement internal constructor(
    settings: AdvertisementSettings,
    adapter: AdapterBase,
    ingaAnalytics: IngaAnalytics
) : ChartboostCommonAdvertisement(settings, adapter, ingaAnalytics) {

    override val format: AdFormat = AdFormat.REWARDED

    private val chartboostDelegate: ChartboostDelegate by lazy {
        object : ChartboostDelegate() {

            override fun didCacheRewardedVideo(location: String) {
                if (id == location) doLoaded()
            }

            override fun didFailToLoadRewardedVideo(location: String, error: CBError.CBImpressionError) {
                if (id == location) {
                    doFailed(
                            AdvertisementLoadException("Chartboost load error: rewarded from placement $location load error $error")
                    ) 
                }
            }

            /**
             * Dismissal produces no event; stop and close come from didCloseRewardedVideo instead.
             */
            override fun didDismissRewardedVideo(location: String) = Unit

            override fun didCloseRewardedVideo(location: String) {
                if (id == location) {
                    doStop()
                    doClose()
                }
            }

            override fun didClickRewardedVideo(location: String) {
                if (id == location) doClicked()
            }

            /**
             * The reward amount from Chartboost is not passed on, because doRewarded is called
             * without it.
             */
            override fun didCompleteRewardedVideo(location: String, reward: Int) {
                if (id == location) doRewarded()
            }

            override fun didDisplayRewardedVideo(location: String) {
                if (id == location) {
                    doOpen()
                    doStart()
                }
            }
        }
    }

    override fun doPreload() {
        super.doPreload()
        // The delegate is added before the cache request so the cached or failed callback for id
        // is received.
        addChartboostDelegate(chartboostDelegate)
        Chartboost.cacheRewardedVideo(id)
    }

    override fun doShow() {
        // If no video is cached for id, nothing is shown and no event follows.
        if (Chartboost.hasRewardedVideo(id)) Chartboost.showRewardedVideo(id)
    }

    override fun doReleaseResources() {
        removeChartboostDelegate(chartboostDelegate)
    }

}
