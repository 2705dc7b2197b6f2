/*
 * Loads a marketplace banner for a placement id and hands it to the banner base class as a
 * FyberMarketplaceBanner. Preloading creates an ad spot with a view unit controller and requests
 * an ad, and the SDK then calls back into this object as the request listener. On success the
 * banner layout is built in the current activity, bound to the selected controller and passed to
 * doLoaded. When the request fails or there is no current activity, doFailed receives a load
 * exception.
 */
package com.xi.mediation.advertisement.fyber

import android.widget.LinearLayout

import com.fyber.inneractive.sdk.external.InneractiveAdRequest
import com.fyber.inneractive.sdk.external.InneractiveAdSpot
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager
import com.fyber.inneractive.sdk.external.InneractiveAdViewUnitController
import com.fyber.inneractive.sdk.external.InneractiveErrorCode
import com.github.florent37.application.provider.ActivityProvider
import com.xi.mediation.adapters.core.AdapterBase
import com.xi.mediation.advertisement.AdFormat
import com.xi.mediation.advertisement.AdvertisementBannerImpl
import com.xi.mediation.analytics.inga.IngaAnalytics
import com.xi.mediation.backend.model.AdvertisementSettings
import com.xi.mediation.exceptions.AdvertisementLoadException

import timber.log.Timber

internal class FyberMarketplaceBannerAdvertisement(
    settings: AdvertisementSettings,
    adapter: AdapterBase,
    ingaAnalytics: IngaAnalytics
) : AdvertisementBannerImpl<FyberMarketplaceBanner>(settings, adapter, ingaAnalytics),
    InneractiveAdSpot.RequestListener {

    override val format = AdFormat.BANNER
    private var spot: InneractiveAdSpot? = null

    override fun doPreload() {
        super.doPreload()
        Timber.d("preload placement id $id format $format")
        requestAdvertise()
    }

    private fun requestAdvertise() {
        val unitController = InneractiveAdViewUnitController()
        val request = InneractiveAdRequest(id)
        // A new spot is created for each preload, and the request and listener are set on it
        // inside apply, so later callbacks arrive here.
        val spot = InneractiveAdSpotManager.get().createSpot().apply {
            addUnitController(unitController)
            requestAd(request)
            setRequestListener(this@FyberMarketplaceBannerAdvertisement)
        }
        this.spot = spot
    }

    override fun onInneractiveSuccessfulAdRequest(spot: InneractiveAdSpot) {
        // The layout needs an activity context, so without one the spot is destroyed here because
        // no banner will own it, and loading fails.
        val activity = ActivityProvider.getCurrentActivity() ?: run {
            spot.destroy()
            doFailed(AdvertisementLoadException("No current activity"))
            return
        }
        val bannerView = LinearLayout(activity).also { bannerView ->
            bannerView.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1.0f
            )
        }
        val adController = spot.selectedUnitController
        if (adController is InneractiveAdViewUnitController) {
            adController.bindView(bannerView)
        }
        doLoaded(FyberMarketplaceBanner(bannerView, spot))
    }

    override fun onInneractiveFailedAdRequest(spot: InneractiveAdSpot, error: InneractiveErrorCode) {
        val exception = AdvertisementLoadException(error.toString())
        doFailed(exception)
    }
}
