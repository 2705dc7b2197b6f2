/*
 * Loads and shows a Yandex interstitial for the configured block id, turning SDK callbacks into
 * the base class lifecycle. doPreload builds the ad from the current activity, attaches the shared
 * lazy listener and keeps the ad in interstitialAd. doShow plays the ad only once the SDK reports
 * it loaded. doReleaseResources detaches the listener and destroys the ad, so a later doShow fails
 * as not loaded until another preload.
 */
package com.xi.mediation.advertisement.yandex

import com.github.florent37.application.provider.ActivityProvider
import com.xi.mediation.adapters.core.AdapterBase
import com.xi.mediation.advertisement.AdFormat
import com.xi.mediation.advertisement.AdvertisementImpl
import com.xi.mediation.analytics.inga.IngaAnalytics
import com.xi.mediation.analytics.inga.model.IngaEventType
import com.xi.mediation.backend.model.AdvertisementSettings
import com.xi.mediation.exceptions.AdvertisementLoadException
import com.xi.mediation.exceptions.AdvertisementShowException
import com.yandex.mobile.ads.AdRequest
import com.yandex.mobile.ads.AdRequestError
import com.yandex.mobile.ads.InterstitialAd
import com.yandex.mobile.ads.InterstitialEventListener
import timber.log.Timber

class YandexInterstitialAdvertisement(settings: AdvertisementSettings, adapter: AdapterBase, ingaAnalytics: IngaAnalytics)
    : AdvertisementImpl(settings, adapter, ingaAnalytics) {

    override val format: AdFormat
        get() = AdFormat.INTERSTITIAL
    private var interstitialAd: InterstitialAd? = null

    override fun doPreload() {
        super.doPreload()
        Timber.d("preload placement id $id format $format")
        (ActivityProvider.getCurrentActivity()?.let { activity ->
            InterstitialAd(activity)
        })?.let {  it ->
            it.setBlockId(id)
            // The listener is attached before loadAd, so load results reach doLoaded or doFailed.
            it.setInterstitialEventListener(listener)
            it.loadAd(
                AdRequest.builder()
                    .build()
            )
            // The ad is stored only after loading starts; without an activity nothing is stored
            // and the chain ends in doFailed.
            interstitialAd = it
        } ?: doFailed(AdvertisementLoadException("no activity"))
    }

    override fun doShow() {
        Timber.d("show adapter id $id format $format")
        interstitialAd?.takeIf { it.isLoaded }?.let {
            it.show()
        } ?: run {
            // This is reached both when there is no ad object and when the ad has not finished
            // loading.
            doFailed(AdvertisementShowException("no loaded"))
        }
    }

    override fun doReleaseResources() {
        interstitialAd?.also {
            it.setInterstitialEventListener(null)
            it.destroy()
        }
        interstitialAd = null
    }

    /**
     * The listener is created once per instance and reused across preloads. SHOW is pushed to
     * analytics when the SDK reports the interstitial shown, separately from doOpen.
     */
    private val listener by lazy { object : InterstitialEventListener.SimpleInterstitialEventListener() {
        override fun onInterstitialFailedToLoad(error: AdRequestError) {
            doFailed(AdvertisementLoadException("code ${error.code} message: ${error.description}"))
        }

        override fun onInterstitialLoaded() {
            doLoaded()
        }

        override fun onInterstitialShown() {
            pushIngaEvent(IngaEventType.SHOW)
        }

        override fun onAdClosed() {
            doClose()
        }

        override fun onAdOpened() {
            doOpen()
        }
    } }
}
