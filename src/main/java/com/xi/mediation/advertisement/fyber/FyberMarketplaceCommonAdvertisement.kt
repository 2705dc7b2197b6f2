/*
 * Shared load, show and event handling for full-screen marketplace ads, with subclasses supplying
 * the format. Preloading creates an ad spot with a full-screen unit controller, requests an ad for
 * the placement id and stores the spot, which doShow later uses and doReleaseResources destroys.
 * After a successful request this object listens to the selected controller's events and maps them
 * to the base lifecycle: a click goes to doClicked, leaving for an external app to doOpen then
 * doStart, closing the internal browser to doStop then doClose, and display errors to doFailed.
 */
package com.xi.mediation.advertisement.fyber

import com.fyber.inneractive.sdk.external.InneractiveAdRequest
import com.fyber.inneractive.sdk.external.InneractiveAdSpot
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager
import com.fyber.inneractive.sdk.external.InneractiveErrorCode
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController
import com.fyber.inneractive.sdk.external.InneractiveUnitController
import com.github.florent37.application.provider.ActivityProvider
import com.xi.mediation.adapters.core.AdapterBase
import com.xi.mediation.advertisement.AdvertisementImpl
import com.xi.mediation.analytics.inga.IngaAnalytics
import com.xi.mediation.backend.model.AdvertisementSettings
import com.xi.mediation.exceptions.AdvertisementLoadException
import com.xi.mediation.exceptions.AdvertisementShowException

import timber.log.Timber

internal abstract class FyberMarketplaceCommonAdvertisement(
    settings: AdvertisementSettings,
    adapter: AdapterBase,
    ingaAnalytics: IngaAnalytics
) : AdvertisementImpl(settings, adapter, ingaAnalytics),
    InneractiveAdSpot.RequestListener,
    InneractiveUnitController.EventsListener {

    /**
     * Null before a preload and after release, and doShow treats null as not ready.
     */
    protected var spot: InneractiveAdSpot? = null

    override fun doPreload() {
        super.doPreload()
        Timber.d("preload placement id $id format $format")
        requestAdvertise()
    }

    override fun doShow() {
        spot?.let { spot ->
            val unitController =
                spot.selectedUnitController as InneractiveFullscreenUnitController
            val activity = ActivityProvider.getCurrentActivity()
            // When there is no current activity, nothing is shown and the show fails.
            activity?.let { activity ->
                unitController.show(activity)
            }
        } ?: doFailed(AdvertisementShowException("advertisement not ready"))
    }

    protected open fun requestAdvertise() {
        val unitController = InneractiveFullscreenUnitController()

        val request = InneractiveAdRequest(id)

        val spot = InneractiveAdSpotManager.get().createSpot().apply {
            addUnitController(unitController)
            requestAd(request)
            setRequestListener(this@FyberMarketplaceCommonAdvertisement)
        }
        this.spot = spot
    }

    override fun doReleaseResources() {
        spot?.destroy()
        spot = null
    }

    override fun onInneractiveSuccessfulAdRequest(spot: InneractiveAdSpot) {
        val adController = spot.selectedUnitController
        // The events listener is set only after a successful request, on whichever controller the
        // spot selected.
        adController.setEventsListener(this)
        doLoaded()
    }

    override fun onInneractiveFailedAdRequest(spot: InneractiveAdSpot, error: InneractiveErrorCode) {
        val exception = AdvertisementLoadException(error.toString())
        doFailed(exception)
    }

    /**
     * Impressions are only logged, and no lifecycle callback is raised.
     */
    override fun onAdImpression(spot: InneractiveAdSpot) {
        Timber.d("preload placement id $id format $format  onAdImpression")
    }

    override fun onAdClicked(spot: InneractiveAdSpot) {
        doClicked()
    }

    override fun onAdWillOpenExternalApp(spot: InneractiveAdSpot) {
        doOpen()
        doStart()
    }

    override fun onAdEnteredErrorState(spot: InneractiveAdSpot, error: InneractiveUnitController.AdDisplayError) {
        doFailed(AdvertisementShowException(error.toString()))
    }

    override fun onAdWillCloseInternalBrowser(spot: InneractiveAdSpot) {
        doStop()
        doClose()
    }
}
