/*
 * Shared base for MyTarget full-screen ads, where each subclass only supplies the format. Preload
 * checks for a current activity and an Int placement id, creates an InterstitialAd, attaches the
 * one shared listener and starts loading. The listener reports load, failure, clicks, display,
 * dismissal and video completion to the base class. doShow shows the held ad, and
 * doReleaseResources destroys and forgets it, so a show after release reports a failure.
 */
package com.xi.mediation.advertisement.mytarget

import com.github.florent37.application.provider.ActivityProvider
import com.my.target.ads.InterstitialAd
import com.xi.mediation.adapters.core.AdapterBase
import com.xi.mediation.advertisement.AdFormat
import com.xi.mediation.advertisement.AdvertisementImpl
import com.xi.mediation.analytics.inga.IngaAnalytics
import com.xi.mediation.backend.model.AdvertisementSettings
import com.xi.mediation.exceptions.AdvertisementException
import timber.log.Timber

abstract class MyTargetCommonAdvertisement(
    settings: AdvertisementSettings,
    adapter: AdapterBase,
    ingaAnalytics: IngaAnalytics
) : AdvertisementImpl(settings, adapter, ingaAnalytics) {
    /**
     * Null until a load has been started, and null again after doReleaseResources.
     */
    private var interstitial: InterstitialAd? = null

    override fun doPreload() {
        super.doPreload()
        Timber.d("preload placement id $id format $format")
        val currentActivity = ActivityProvider.getCurrentActivity()
        if (currentActivity == null)
            doFailed(AdvertisementException("no current activity"))
        else {
            val placementIdInt = id.toIntOrNull()
            if (placementIdInt == null)
                doFailed(AdvertisementException("no def slotID"))
            else {
                val newInterstitial = InterstitialAd(placementIdInt, currentActivity)
                newInterstitial.setListener(interstitialListener)
                newInterstitial.load()
                interstitial = newInterstitial
            }
        }
    }

    override fun doReleaseResources() {
        interstitial?.run {
            destroy()
            setListener(null)
        }
        interstitial = null
    }

    override fun doShow() {
        Timber.d("show adapter id $id format $format")
        // This fails if no ad was loaded or resources were already released.
        interstitial?.show() ?: doFailed(AdvertisementException("advertisement not ready"))
    }

    /**
     * This one listener instance is reused for every InterstitialAd this object creates.
     */
    private val interstitialListener = object : InterstitialAd.InterstitialAdListener {
        override fun onLoad(ad: InterstitialAd) {
            interstitial = ad
            doLoaded()
        }

        override fun onNoAd(reason: String, ad: InterstitialAd) {
            doFailed(AdvertisementException(reason))
        }

        override fun onClick(ad: InterstitialAd) {
            doClicked()
        }

        override fun onDisplay(ad: InterstitialAd) {
            doOpen()
            // For the REWARDED format, display also reports start, and dismissal reports stop
            // before close. Start and stop therefore bracket the time the ad is on screen.
            if (format == AdFormat.REWARDED)
                doStart()
        }

        override fun onDismiss(ad: InterstitialAd) {
            if (format == AdFormat.REWARDED)
                doStop()
            doClose()
        }

        // Reported for every format, not only REWARDED.
        override fun onVideoCompleted(ad: InterstitialAd) {
            doRewarded()
        }
    }
}
