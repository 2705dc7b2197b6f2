/*
 * Adapts the Facebook SDK's InterstitialAd to the inherited advertisement lifecycle. doPreload
 * creates the ad on the current activity, attaches one shared listener and starts loading, and
 * doShow shows the ad only once the SDK reports it loaded. doReleaseResources detaches the
 * listener and destroys the ad. The listener turns SDK events into base-class hooks: display
 * pushes a SHOW analytics event, impression logging calls doOpen, dismissal calls doClose, clicks
 * call doClicked, errors call doFailed and loading calls doLoaded.
 */
package com.xi.mediation.advertisement.facebook

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.github.florent37.application.provider.ActivityProvider
import com.xi.mediation.adapters.core.AdapterBase
import com.xi.mediation.advertisement.AdFormat
import com.xi.mediation.advertisement.AdvertisementImpl
import com.xi.mediation.analytics.inga.IngaAnalytics
import com.xi.mediation.analytics.inga.model.IngaEventType
import com.xi.mediation.backend.model.AdvertisementSettings
import com.xi.mediation.exceptions.AdvertisementException

import timber.log.Timber

class FacebookInterstitialAdvertisement(
    settings: AdvertisementSettings,
    adapter: AdapterBase,
    ingaAnalytics: IngaAnalytics
) : AdvertisementImpl(settings, adapter, ingaAnalytics) {

    override val format = AdFormat.INTERSTITIAL

    /**
     * Set by each doPreload that finds an activity and cleared by doReleaseResources, and doShow
     * reads it.
     */
    private var interstitialAd: InterstitialAd? = null

    /**
     * Created lazily once per instance and reused by every ad that doPreload builds, so all loads
     * report into the same hooks.
     */
    private val listener: InterstitialAdListener by lazy {
        object : InterstitialAdListener {
            override fun onInterstitialDisplayed(p0: Ad?) {
                pushIngaEvent(IngaEventType.SHOW)
            }

            override fun onAdClicked(p0: Ad?) {
                doClicked()
            }

            override fun onInterstitialDismissed(p0: Ad?) {
                doClose()
            }

            override fun onError(p0: Ad?, p1: AdError?) {
                doFailed(AdvertisementException(p1?.errorMessage ?: "unknown exception"))
            }

            override fun onAdLoaded(p0: Ad?) {
                doLoaded()
            }

            override fun onLoggingImpression(p0: Ad?) {
                doOpen()
            }
        }

    }

    override fun doPreload() {
        super.doPreload()
        Timber.d("preload placement id $id format $format")
        // With no current activity no ad is created, the preload is reported as failed and
        // interstitialAd keeps its earlier value.
        ActivityProvider.getCurrentActivity()?.apply {
            // The listener is attached before loadAd so that the load result reaches doLoaded or
            // doFailed.
            InterstitialAd(this, id).let { ad ->
                ad.setAdListener(listener)
                ad.loadAd()
                interstitialAd = ad
            }
        } ?: doFailed(AdvertisementException("no current activity"))
    }

    override fun doShow() {
        Timber.d("show adapter id $id format $format")
        // If the ad is missing or not loaded yet, nothing is shown and a failure is reported.
        interstitialAd?.takeIf { it.isAdLoaded }?.let {
            it.show()
        } ?: doFailed(AdvertisementException("advertisement not ready"))
    }

    override fun doReleaseResources() {
        interstitialAd?.let {
            // The listener is detached before destroy, and the field is then cleared so a later
            // doShow reports "advertisement not ready".
            it.setAdListener(null)
            it.destroy()
        }
        interstitialAd = null
    }

}
