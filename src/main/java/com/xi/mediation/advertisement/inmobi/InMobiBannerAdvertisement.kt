/*
 * Loads one InMobi banner for a mediation placement and relays its SDK callbacks into the
 * AdvertisementBannerImpl lifecycle. doPreload builds an InMobiBanner on the current activity,
 * attaches the lazy listener and starts a load. The listener hands a successful banner to doLoaded
 * inside InMobiBannerWrapper, and maps failure, click, display and dismissal to doFailed,
 * doClicked, doOpen and doClose.
 */
package com.xi.mediation.advertisement.inmobi

import android.widget.FrameLayout

import com.github.florent37.application.provider.ActivityProvider
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiBanner
import com.inmobi.ads.listeners.BannerAdEventListener
import com.xi.mediation.adapters.core.AdapterBase
import com.xi.mediation.advertisement.AdvertisementBannerImpl
import com.xi.mediation.analytics.inga.IngaAnalytics
import com.xi.mediation.backend.model.AdvertisementSettings
import com.xi.mediation.exceptions.AdvertisementLoadException

import timber.log.Timber

class InMobiBannerAdvertisement(
    settings: AdvertisementSettings,
    adapter: AdapterBase,
    ingaAnalytics: IngaAnalytics,
) : AdvertisementBannerImpl<InMobiBannerWrapper>(settings, adapter, ingaAnalytics) {

    /**
     * Created on first use and reused by every banner that later preloads build, so all of them
     * report into the same hooks.
     */
    private val listener by lazy {
        object : BannerAdEventListener() {
            override fun onAdLoadSucceeded(banner: InMobiBanner) {
                // The loaded banner reaches the base class only through the wrapper; this class
                // keeps no reference of its own.
                doLoaded(InMobiBannerWrapper(banner))
            }

            override fun onAdLoadFailed(banner: InMobiBanner, status: InMobiAdRequestStatus) {
                // The SDK status code and message are both folded into the exception text, so the
                // failure reason reaches doFailed.
                doFailed(AdvertisementLoadException("code ${status.statusCode} message: ${status.message}"))
            }

            override fun onAdClicked(banner: InMobiBanner, param: Map<Any, Any>) {
                doClicked()
            }

            override fun onAdDisplayed(banner: InMobiBanner) {
                doOpen()
            }

            override fun onAdDismissed(banner: InMobiBanner) {
                doClose()
            }
        }
    }


    override fun doPreload() {
        super.doPreload()
        Timber.d("preload placement id $id format $format")
        // Without a current activity no banner is created and the preload is reported as failed. A
        // non-numeric placement id throws instead of going through doFailed.
        ActivityProvider.getCurrentActivity()?.let { activity ->
            val request = id.toLongOrNull() ?: throw AdvertisementLoadException("incorrect placement id: $id")
            InMobiBanner(activity, request).apply {
                // Auto refresh is switched off, so only the single load started here is requested.
                setEnableAutoRefresh(false)
                setListener(listener)
                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                )
                // A fixed 320 by 50 banner size is requested whatever the placement settings
                // contain.
                setBannerSize(320, 50)
                load()
            }
        } ?: doFailed(AdvertisementLoadException("no current activity"))
    }
}
