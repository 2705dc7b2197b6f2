/*
 * Loads an AdMob banner for the placement id: preload builds a standard-size AdView on the current
 * activity, wires its ad callbacks to the base class hooks, and requests an ad carrying a consent
 * extras bundle. On a successful load the view is passed to doLoaded, wrapped in a new
 * AdMobBanner.
 */
package com.xi.mediation.advertisement.admob

import android.os.Bundle
import com.github.florent37.application.provider.ActivityProvider
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.xi.mediation.adapters.core.AdapterBase
import com.xi.mediation.advertisement.AdvertisementBannerImpl
import com.xi.mediation.analytics.inga.IngaAnalytics
import com.xi.mediation.backend.model.AdvertisementSettings
import com.xi.mediation.exceptions.AdvertisementLoadException
import timber.log.Timber

class AdMobBannerAdvertisement(
    settings: AdvertisementSettings,
    adapter: AdapterBase,
    ingaAnalytics: IngaAnalytics
) : AdvertisementBannerImpl<AdMobBanner>(settings, adapter, ingaAnalytics) {

    /**
     * Built once, at construction, from adapter.isGDPRConsent: "0" with consent, "1" without; a
     * later change to that flag does not alter it.
     */
    private val extraGDPR = Bundle().apply {
        putString("npa", if (adapter.isGDPRConsent) "0" else "1")
    }

    override fun doPreload() {
        super.doPreload()
        Timber.d("preload placement id $id format $format")

        // With no current activity, no request is made and the preload is reported as failed.
        ActivityProvider.getCurrentActivity()?.run {
            // A new view is created on each preload, and the listener captures this local view
            // rather than a field.
            val view = AdView(this)
            view.setAdSize(AdSize.BANNER)
            view.adUnitId = id
            view.adListener = object : AdListener() {
                override fun onAdLoaded() {

                    doLoaded(AdMobBanner(view))
                }

                override fun onAdFailedToLoad(errorCode: Int) {
                    doFailed(AdvertisementLoadException("failed load errorCode $errorCode"))
                }

                override fun onAdOpened() {
                    doOpen()
                }

                // Leaving the app is not forwarded to the base class.
                override fun onAdLeftApplication() {
                }

                override fun onAdClosed() {
                    doClose()
                }

                override fun onAdClicked() {
                    doClicked()
                }
            }
            // The consent bundle goes to AdMob as network extras; loading starts here and its
            // outcome arrives through the listener above.
            view.loadAd(AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter::class.java, extraGDPR).build())
        } ?: doFailed(AdvertisementLoadException("no current activity"))
    }
}
