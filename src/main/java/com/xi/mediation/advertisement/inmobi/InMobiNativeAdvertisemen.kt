/*
 * Loads an InMobi native ad and renders it into a layout chosen by a subclass. doPreload creates
 * an InMobiNative with a listener built for that load, starts the load and stores the instance. On
 * success the listener inflates getLayoutId with the activity's inflater and calls
 * inflateNativeAdView before doLoaded; failures and clicks map to doFailed and doClicked.
 * doReleaseResources destroys and clears the stored ad.
 */
package com.xi.mediation.advertisement.inmobi

import android.view.View

import com.github.florent37.application.provider.ActivityProvider
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiNative
import com.inmobi.ads.listeners.NativeAdEventListener
import com.xi.mediation.adapters.core.AdapterBase
import com.xi.mediation.advertisement.AdFormat
import com.xi.mediation.advertisement.AdvertisementImpl
import com.xi.mediation.analytics.inga.IngaAnalytics
import com.xi.mediation.backend.model.AdvertisementSettings
import com.xi.mediation.exceptions.AdvertisementLoadException

import timber.log.Timber

abstract class InMobiNativeAdvertisemen(
    settings: AdvertisementSettings,
    adapter: AdapterBase,
    ingaAnalytics: IngaAnalytics,
) : AdvertisementImpl(settings, adapter, ingaAnalytics) {

    override val format: AdFormat = AdFormat.NATIVE

    private var nativeAd: InMobiNative? = null

    override fun doPreload() {
        super.doPreload()
        Timber.d("preload placement id $id format $format")
        // Without a current activity nothing loads, the preload is reported as failed and nativeAd
        // keeps its previous value. A non-numeric id throws.
        ActivityProvider.getCurrentActivity()?.let { activity ->
            val request = id.toLongOrNull() ?: throw AdvertisementLoadException("incorrect placement id: $id")
            InMobiNative(
                activity,
                request,
                object : NativeAdEventListener() {
                    override fun onAdLoadSucceeded(ad: InMobiNative) {
                        super.onAdLoadSucceeded(ad)
                        // Inflated with a null parent, so the view is not attached here; the
                        // subclass binds the ad into it before the load is reported.
                        val view = activity.layoutInflater.inflate(getLayoutId(), null)
                        inflateNativeAdView(ad, view)
                        doLoaded()
                    }

                    override fun onAdLoadFailed(ad: InMobiNative, rs: InMobiAdRequestStatus) {
                        super.onAdLoadFailed(ad, rs)
                        val message = rs.message
                        // Only the status message is passed on; unlike the interstitial path, the
                        // status code is not included.
                        doFailed(AdvertisementLoadException(message))
                    }

                    override fun onAdClicked(ad: InMobiNative) {
                        super.onAdClicked(ad)
                        doClicked()
                    }

                }
            ).apply {
                load()
            }.let {
                this@InMobiNativeAdvertisemen.nativeAd = it
            }
        } ?: doFailed(AdvertisementLoadException("no current activity"))

    }

    override fun doReleaseResources() {
        nativeAd?.destroy()
        nativeAd = null
    }

    protected abstract fun getLayoutId(): Int

    protected abstract fun inflateNativeAdView(nativeAd: InMobiNative, adview: View)

}
