/*
 * Loads and shows an AppLovin interstitial for the placement id. Preload creates a dialog bound to
 * the current activity and routes its display, hide and click callbacks to the base open, close
 * and clicked handlers. It then asks the SDK ad service to load an ad for the zone and keeps the
 * received ad in a field. Show needs both the dialog and that ad, so it only works after a
 * successful preload. Releasing resources detaches the listeners and clears both fields.
 */
package com.xi.mediation.advertisement.applovin

import android.content.Context

import com.applovin.adview.AppLovinInterstitialAd
import com.applovin.adview.AppLovinInterstitialAdDialog
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdDisplayListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinSdk
import com.github.florent37.application.provider.ActivityProvider
import com.xi.mediation.adapters.core.AdapterBase
import com.xi.mediation.advertisement.AdFormat
import com.xi.mediation.advertisement.AdvertisementImpl
import com.xi.mediation.analytics.inga.IngaAnalytics
import com.xi.mediation.analytics.inga.model.IngaEventType
import com.xi.mediation.backend.model.AdvertisementSettings
import com.xi.mediation.exceptions.AdvertisementException

import timber.log.Timber

internal class ApplovinInterstitialAdvertisement(
    settings: AdvertisementSettings,
    adapter: AdapterBase,
    ingaAnalytics: IngaAnalytics
) : AdvertisementImpl(settings, adapter, ingaAnalytics) {

    /**
     * Set only by a successful load; doShow renders this exact ad.
     */
    private var appLovinAd: AppLovinAd? = null
    private var interstitialAdDialog: AppLovinInterstitialAdDialog? = null

    override val format: AdFormat
        get() = AdFormat.INTERSTITIAL

    override fun doPreload() {
        super.doPreload()
        Timber.d("preload placement id $id format $format")
        val activity = ActivityProvider.getCurrentActivity()
        if (activity != null) {

            val context: Context = activity
            // The SDK instance comes from the activity context, and the same instance both creates
            // the dialog and serves the load request.
            val sdk: AppLovinSdk = AppLovinSdk.getInstance(context)
            interstitialAdDialog =
                AppLovinInterstitialAd.create(sdk, context)

            interstitialAdDialog?.setAdDisplayListener(object : AppLovinAdDisplayListener {

                override fun adDisplayed(ad: AppLovinAd) {
                    // The show event is pushed to analytics before the base open handler runs.
                    pushIngaEvent(IngaEventType.SHOW)
                    doOpen()
                }

                override fun adHidden(ad: AppLovinAd) {
                    doClose()
                }

            })
            interstitialAdDialog?.setAdClickListener(object : AppLovinAdClickListener {
                override fun adClicked(ad: AppLovinAd?) {
                    doClicked()
                }
            })
            // Loading goes through the ad service rather than the dialog, so the dialog's own load
            // listener is never set here, and the result arrives by zone id.
            sdk.adService.loadNextAdForZoneId(id, object : AppLovinAdLoadListener {
                override fun failedToReceiveAd(errorCode: Int) {
                    doFailed(AdvertisementException("Applovin load failed: $errorCode"))
                }

                override fun adReceived(ad: AppLovinAd) {
                    appLovinAd = ad
                    doLoaded()
                }
            })

        } else {
            doFailed(AdvertisementException("no current activity"))
        }
    }

    override fun doShow() {
        Timber.d("show adapter id $id format $format")
        if (interstitialAdDialog != null && appLovinAd != null) {
            interstitialAdDialog?.showAndRender(appLovinAd)
        } else {
            // Calling show before a load has completed, or after release, reports a failure
            // instead of showing.
            doFailed(AdvertisementException("advertisement not ready"))
        }
    }

    override fun doReleaseResources() {
        interstitialAdDialog?.setAdDisplayListener(null)
        interstitialAdDialog?.setAdClickListener(null)
        interstitialAdDialog?.setAdLoadListener(null)
        interstitialAdDialog = null
        appLovinAd = null;
    }

}
