/*
 * Loads and shows a Smaato interstitial. Preload requires a current activity and calls
 * Interstitial.loadAd with a listener. That listener stores the loaded ad in smaatoAd and maps SDK
 * events to the base class, and on open it also pushes a SHOW analytics event before reporting
 * open. doShow presents the stored ad on the current activity only if the SDK says it is available
 * for presentation. doReleaseResources just forgets the ad.
 */
package com.xi.mediation.advertisement.smaato

import com.github.florent37.application.provider.ActivityProvider
import com.smaato.sdk.interstitial.EventListener
import com.smaato.sdk.interstitial.Interstitial
import com.smaato.sdk.interstitial.InterstitialAd
import com.smaato.sdk.interstitial.InterstitialError
import com.smaato.sdk.interstitial.InterstitialRequestError
import com.xi.mediation.adapters.core.AdapterBase
import com.xi.mediation.advertisement.AdFormat
import com.xi.mediation.advertisement.AdvertisementImpl
import com.xi.mediation.analytics.inga.IngaAnalytics
import com.xi.mediation.analytics.inga.model.IngaEventType
import com.xi.mediation.backend.model.AdvertisementSettings
import com.xi.mediation.exceptions.AdvertisementException
import com.xi.mediation.exceptions.AdvertisementLoadException
import timber.log.Timber

class SmaatoInterstitialAdvertisement(
    settings: AdvertisementSettings,
    adapter: AdapterBase,
    ingaAnalytics: IngaAnalytics
) : AdvertisementImpl(settings, adapter, ingaAnalytics) {
    override val format = AdFormat.INTERSTITIAL
    /**
     * Set only by onAdLoaded and cleared by doReleaseResources; doShow reads it.
     */
    private var smaatoAd: InterstitialAd? = null

    override fun doPreload() {
        super.doPreload()
        Timber.d("preload placement id $id format $format")
        val currentActivity = ActivityProvider.getCurrentActivity()
        // With no current activity, the load is skipped and a failure is reported.
        if (currentActivity != null) {
            // The listener passed here keeps receiving events for the loaded ad, including open,
            // click, close and error once the ad is shown.
            Interstitial.loadAd(id, object : EventListener {
                override fun onAdTTLExpired(interstitialAd: InterstitialAd) {
                    // Expiry is reported as a load failure, but smaatoAd is left as it is. doShow
                    // relies on isAvailableForPresentation to reject the stale ad.
                    doFailed(AdvertisementLoadException("Smaato error: preloaded advertise is expired"))
                }

                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    smaatoAd = interstitialAd
                    doLoaded()
                }

                override fun onAdFailedToLoad(error: InterstitialRequestError) {
                    doFailed(AdvertisementLoadException("Smaato load failed: ${error.interstitialError}"))
                }

                override fun onAdImpression(interstitialAd: InterstitialAd) {}
                override fun onAdOpened(interstitialAd: InterstitialAd) {
                    // The SHOW analytics event is pushed directly here, before doOpen.
                    pushIngaEvent(IngaEventType.SHOW)
                    doOpen()
                }

                override fun onAdClicked(interstitialAd: InterstitialAd) {
                    doClicked()
                }

                override fun onAdClosed(interstitialAd: InterstitialAd) {
                    doClose()
                }

                // This error callback carries the ad and is reported with AdvertisementException,
                // unlike the load-time AdvertisementLoadException.
                override fun onAdError(interstitialAd: InterstitialAd, error: InterstitialError) {
                    doFailed(AdvertisementException("Smaato load error: $error"))
                }
            })
        } else {
            doFailed(AdvertisementLoadException("no current activity"))
        }
    }

    override fun doShow() {
        Timber.d("show adapter id $id format $format")
        val currentActivity = ActivityProvider.getCurrentActivity()
        // Showing fails when there is no activity, no loaded ad, or the ad is not available for
        // presentation.
        if (currentActivity != null) {
            (smaatoAd?.takeIf {
                it.isAvailableForPresentation()
            })?.let {
                it.showAd(currentActivity)
            } ?: doFailed(AdvertisementException("advertisement not ready"))
        } else {
            doFailed(AdvertisementException("advertisement not ready"))
        }
    }

    override fun doReleaseResources() {
        // No SDK destroy call is made. Dropping the reference makes any later doShow report not
        // ready.
        smaatoAd = null
    }
}
