/*
 * Loads and shows an AdMob full-screen interstitial for the placement id. Preload creates an
 * InterstitialAd on the current activity, attaches one lazily built listener and loads a request
 * carrying a consent extras bundle; the listener routes load, open, close and click events to the
 * base class hooks. doShow shows the ad only when it reports loaded and otherwise reports a show
 * failure, while doReleaseResources detaches the listener and drops the ad.
 */
package com.xi.mediation.advertisement.admob

import android.os.Bundle
import com.github.florent37.application.provider.ActivityProvider
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.xi.mediation.adapters.core.AdapterBase
import com.xi.mediation.advertisement.AdFormat
import com.xi.mediation.advertisement.AdvertisementImpl
import com.xi.mediation.analytics.inga.IngaAnalytics
import com.xi.mediation.analytics.inga.model.IngaEventType
import com.xi.mediation.backend.model.AdvertisementSettings
import com.xi.mediation.exceptions.AdvertisementLoadException
import com.xi.mediation.exceptions.AdvertisementShowException
import timber.log.Timber

class AdMobInterstitialAdvertisement(
    settings: AdvertisementSettings,
    adapter: AdapterBase,
    ingaAnalytics: IngaAnalytics
) : AdvertisementImpl(settings, adapter, ingaAnalytics) {

    /**
     * Fixed at construction: "0" when adapter.isGDPRConsent is true, "1" otherwise.
     */
    private val extraGDPR = Bundle().apply {
        putString("npa", if (adapter.isGDPRConsent) "0" else "1")
    }
    
    /**
     * Replaced on each preload and cleared on release.
     */
    private var interstitialAd: InterstitialAd? = null

    override val format = AdFormat.INTERSTITIAL

    /**
     * Created on first use and reused by every InterstitialAd this instance makes, so repeated
     * preloads share one listener.
     */
    private val listener by lazy {
        object : AdListener() {
            override fun onAdLoaded() {
                doLoaded()
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                doFailed(AdvertisementLoadException("failed load errorCode $errorCode"))
            }

            override fun onAdOpened() {
                doOpen()
            }

            override fun onAdLeftApplication() {
            }

            override fun onAdClosed() {
                // The SHOW analytics event is pushed when the ad closes, just before doClose.
                pushIngaEvent(IngaEventType.SHOW)
                doClose()
            }

            override fun onAdClicked() {
                doClicked()
            }
        }
    }

    override fun doPreload() {
        super.doPreload()

        Timber.d("preload placement id $id format $format autoshow")

        // With no current activity, nothing is loaded and the preload is reported as failed.
        ActivityProvider.getCurrentActivity()?.run {
            // Each preload makes a new InterstitialAd and overwrites the field.
            interstitialAd = InterstitialAd(this)
            interstitialAd?.setAdUnitId(id)
            interstitialAd?.setAdListener(listener)
            val request = AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter::class.java, extraGDPR).build()
            interstitialAd?.loadAd(request)
        } ?: doFailed(AdvertisementLoadException("no current activity"))
    }

    override fun doShow() {
        Timber.d("show adapter id $id format $format")

        // With no ad at all, before preload or after release, the same show failure is reported.
        interstitialAd?.run {
            // An ad that has not finished loading is not shown, and a failure is reported.
            if (isLoaded) this.show() else doFailed(AdvertisementShowException("advertisement not ready"))
        } ?: doFailed(AdvertisementShowException("advertisement not ready"))
    }

    override fun doReleaseResources() {
        // Only the listener is detached and the ad is not destroyed here; because the listener is
        // shared, a later preload attaches it again.
        interstitialAd?.setAdListener(null)
        interstitialAd = null
    }
}
