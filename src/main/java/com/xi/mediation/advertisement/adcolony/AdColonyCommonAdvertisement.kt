/*
 * Shared AdColony logic for full-screen ads: preload asks the AdColony SDK for an interstitial for
 * the placement id, and one listener object routes SDK callbacks into the base class hooks
 * doLoaded, doFailed, doOpen, doClose and doClicked. The filled interstitial is kept in a single
 * field that doShow reads and doReleaseResources clears, so show does something only after a fill
 * has arrived. Subclasses supply the format and may override requestAdvertise to add work around
 * the request.
 */
package com.xi.mediation.advertisement.adcolony

import com.adcolony.sdk.AdColony
import com.adcolony.sdk.AdColonyAdOptions
import com.adcolony.sdk.AdColonyInterstitial
import com.adcolony.sdk.AdColonyInterstitialListener
import com.adcolony.sdk.AdColonyZone
import com.xi.mediation.adapters.core.AdapterBase
import com.xi.mediation.advertisement.AdvertisementImpl
import com.xi.mediation.analytics.inga.IngaAnalytics
import com.xi.mediation.analytics.inga.model.IngaEventType
import com.xi.mediation.backend.model.AdvertisementSettings
import com.xi.mediation.exceptions.AdvertisementException
import timber.log.Timber

internal abstract class AdColonyCommonAdvertisement(
    settings: AdvertisementSettings,
    adapter: AdapterBase,
    ingaAnalytics: IngaAnalytics
) : AdvertisementImpl(settings, adapter, ingaAnalytics) {

    /**
     * Options sent with every request, with both the confirmation and results dialogs turned off;
     * it is a public var, so a caller may replace it before requestAdvertise runs.
     */
    var options: AdColonyAdOptions = AdColonyAdOptions().apply {
        enableConfirmationDialog(false)
        enableResultsDialog(false)
    }

    /**
     * Set only from onRequestFilled; null before a fill and after release.
     */
    private var interstitial: AdColonyInterstitial? = null

    override fun doPreload() {
        super.doPreload()
        Timber.d("preload placement id $id format $format")

        requestAdvertise()
    }

    override fun doShow() {
        Timber.d("show adapter id $id format $format")

        // With no interstitial, or one whose isExpired is true, nothing is shown and no failure is
        // reported.
        interstitial?.run {
            (if (!isExpired) this else null)?.run {
                this.show()
            }
        }
    }

    override fun doReleaseResources() {
        // The ad is destroyed first and then its listener is cleared, so this object's listener is
        // no longer set on it.
        interstitial.run {
            this?.destroy()
            this?.setListener(null)
        }
        interstitial = null
    }

    /**
     * Open so a subclass can add steps around the request; it passes the placement id, the shared
     * listener and the current options.
     */
    open protected fun requestAdvertise() {
        AdColony.requestInterstitial(id, adColonyListener, options)
    }

    /**
     * Обращение к нам со стороны этого объекта
     */
    val adColonyListener: AdColonyInterstitialListener = object : AdColonyInterstitialListener() {

        // A null interstitial is ignored, leaving the field unchanged and doLoaded uncalled.
        override fun onRequestFilled(inter: AdColonyInterstitial?) {
            inter?.run {
                interstitial = this
                doLoaded()
            }
        }

        override fun onRequestNotFilled(zone: AdColonyZone) {
            doFailed(AdvertisementException("reward no filled"))
        }

        override fun onOpened(ad: AdColonyInterstitial) {
            // The SHOW analytics event is pushed before doOpen when the ad opens.
            pushIngaEvent(IngaEventType.SHOW)
            doOpen()
        }

        override fun onClosed(ad: AdColonyInterstitial) {
            doClose()
        }

        // Expiry is reported as a failure, but the expired interstitial stays in the field until
        // release, and doShow then skips it.
        override fun onExpiring(ad: AdColonyInterstitial) {
            doFailed(AdvertisementException("preloaded advertise is expired"))
        }

        override fun onClicked(ad: AdColonyInterstitial) {
            doClicked()
        }
    }
}
