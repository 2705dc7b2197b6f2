/*
 * Loads and shows a Chartboost standard banner for the mediation layer. doPreload builds a
 * ChartboostBanner on the current activity, attaches the lazily created listener and starts
 * caching. onAdCached then reports success with a ChartboostBannerWrapper around that same banner,
 * or reports a failure. doShow needs the banner stored by an earlier doPreload and fails without
 * it. The banner field is the state shared by these steps and the listener callbacks.
 */
package com.xi.mediation.advertisement.chartboost

import com.chartboost.sdk.Banner.BannerSize
import com.chartboost.sdk.ChartboostBanner
import com.chartboost.sdk.ChartboostBannerListener
import com.chartboost.sdk.Events.ChartboostCacheError
import com.chartboost.sdk.Events.ChartboostCacheEvent
import com.chartboost.sdk.Events.ChartboostClickError
import com.chartboost.sdk.Events.ChartboostClickEvent
import com.chartboost.sdk.Events.ChartboostShowError
import com.chartboost.sdk.Events.ChartboostShowEvent
import com.github.florent37.application.provider.ActivityProvider
import com.xi.mediation.adapters.core.AdapterBase
import com.xi.mediation.advertisement.AdvertisementBannerImpl
import com.xi.mediation.analytics.inga.IngaAnalytics
import com.xi.mediation.backend.model.AdvertisementSettings
import com.xi.mediation.exceptions.AdvertisementException
import com.xi.mediation.exceptions.AdvertisementLoadException
import com.xi.mediation.exceptions.AdvertisementShowException
import timber.log.Timber

class ChartboostBannerAdvertisement(
    settings: AdvertisementSettings,
    adapter: AdapterBase,
    ingaAnalytics: IngaAnalytics
) : AdvertisementBannerImpl<ChartboostBannerWrapper>(settings, adapter, ingaAnalytics) {

    /**
     * Holds the banner built by the latest doPreload and stays null when no activity was
     * available; onAdCached and doShow both report a failure when it is null.
     */
    var banner: ChartboostBanner? = null

    /**
     * One listener per advertisement, created on first use in doPreload and handed to each banner
     * built there.
     */
    val listener: ChartboostBannerListener by lazy {
        object : ChartboostBannerListener {
            override fun onAdCached(event: ChartboostCacheEvent?, error: ChartboostCacheError?) {
                // A non-null error wins over the event; when both are null the last branch still
                // reports a load failure, with a generic message.
                if (error != null) {
                    doFailed(AdvertisementLoadException(error.toString()))
                } else if (event != null) {
                    // Reads the outer banner field rather than anything from the event, so the
                    // wrapper wraps whatever doPreload last stored.
                    val banner = this@ChartboostBannerAdvertisement.banner
                    if (banner != null) {
                        doLoaded(ChartboostBannerWrapper(banner))
                    } else {
                        doFailed(AdvertisementShowException("Native ChartboostBanner wasn't created"))
                    }
                } else {
                    doFailed(AdvertisementLoadException(error?.toString() ?: "Unknown exception"))
                }
            }

            override fun onAdClicked(event: ChartboostClickEvent?, error: ChartboostClickError?) {
                if (error != null) {
                    doFailed(AdvertisementException(error.toString()))
                } else if (event != null) {
                    doClicked()
                } else {
                    doFailed(AdvertisementException(error?.toString() ?: "Unknown exception"))
                }
            }

            /**
             * Only errors are acted on here; a successful show produces no callback from this
             * listener.
             */
            override fun onAdShown(event: ChartboostShowEvent?, error: ChartboostShowError?) {
                if (error != null) {
                    doFailed(AdvertisementShowException(error.toString()))
                }
            }
        }
    }

    override fun doPreload() {
        super.doPreload()

        Timber.d("preload placement id $id format $format")

        // Without an activity no banner can be built, so the load fails at once instead of waiting
        // for onAdCached.
        val currentActivity = ActivityProvider.getCurrentActivity()
        if (currentActivity != null) {
            val banner = ChartboostBanner(
                currentActivity,
                id,
                BannerSize.STANDARD,
                listener
            )
            // Auto-refresh is off, so new content is requested only by the cache() call that
            // follows.
            banner.setAutomaticallyRefreshesContent(false)
            banner.cache()
            this.banner = banner
        } else {
            doFailed(AdvertisementLoadException("no current activity"))
        }
    }

    override fun doShow() {
        val banner = this.banner
        if (banner != null) {
            // The base doShow runs only when a banner exists; a missing banner goes straight to
            // doFailed instead.
            super.doShow()

            banner.show()
        } else {
            doFailed(AdvertisementShowException("Native ChartboostBanner wasn't created"))
        }
    }
}
