/*
 * Loads an AdMob native ad and wraps it in a view that subclasses fill in. doPreload builds an
 * AdLoader on the current activity. The native-ad callback stores the ad in nativeAd, and
 * onAdLoaded then inflates layoutId, lets the subclass bind the ad, keeps the result in
 * nativeAdView and reports the load. The other listener callbacks pass failure, click, open and
 * close on to the base hooks. doReleaseResources destroys both SDK objects.
 */
package com.xi.mediation.advertisement.admob

import android.os.Bundle
import com.github.florent37.application.provider.ActivityProvider
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.xi.mediation.adapters.core.AdapterBase
import com.xi.mediation.advertisement.AdFormat
import com.xi.mediation.advertisement.AdvertisementImpl
import com.xi.mediation.analytics.inga.IngaAnalytics
import com.xi.mediation.backend.model.AdvertisementSettings
import com.xi.mediation.exceptions.AdvertisementLoadException
import timber.log.Timber

abstract class AdMobNativeAdvertisemen(
    settings: AdvertisementSettings,
    adapter: AdapterBase,
    ingaAnalytics: IngaAnalytics
) : AdvertisementImpl(settings, adapter, ingaAnalytics) {

    override val format: AdFormat = AdFormat.NATIVE

    /**
     * Must inflate to a UnifiedNativeAdView at its root, or the cast in onAdLoaded throws.
     */
    protected abstract val layoutId: Int


    /**
     * Set by the native-ad callback before onAdLoaded reads it; null after release.
     */
    internal var nativeAd: UnifiedNativeAd? = null

    /**
     * Stays null until a loaded ad has been bound, and is null again after release.
     */
    protected var nativeAdView: UnifiedNativeAdView? = null

    /**
     * Holds "0" when the adapter reports GDPR consent and "1" otherwise, read once when the object
     * is built.
     */
    private val extraGDPR = Bundle().apply {
        putString("npa", if (adapter.isGDPRConsent) "0" else "1")
    }

    override fun doPreload() {
        super.doPreload()
        Timber.d("preload placement id $id format $format")
        // With no current activity nothing is requested and the preload is reported as failed.
        ActivityProvider.getCurrentActivity()?.let { activity ->
            AdLoader.Builder(activity, id)
                .forUnifiedNativeAd {
                    // Only stores the ad; the load is reported from onAdLoaded.
                    nativeAd = it
                }.withAdListener(object : AdListener() {
                    override fun onAdFailedToLoad(errorCode: Int) {
                        doFailed(AdvertisementLoadException("Admob native failed, load errorCode: $errorCode"))
                    }

                    override fun onAdClicked() {
                        super.onAdClicked()
                        doClicked()
                    }

                    override fun onAdClosed() {
                        super.onAdClosed()
                        doClose()
                    }

                    override fun onAdOpened() {
                        super.onAdOpened()
                        doOpen()
                    }

                    override fun onAdLoaded() {
                        super.onAdLoaded()
                        // If no ad was stored, nothing is inflated and doLoaded is never called.
                        nativeAd?.let {
                            val adview = activity.layoutInflater.inflate(
                                layoutId,
                                null
                            ) as UnifiedNativeAdView
                            // Binds before storing the view and calling doLoaded, so anything
                            // reacting to the load sees a filled view.
                            inflateUnifiedNativeAdView(it, adview)
                            nativeAdView = adview
                            doLoaded()
                        }

                    }
                }).build()
                .loadAd(
                    AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter::class.java, extraGDPR)
                        .build()
                )
        } ?: doFailed(AdvertisementLoadException("no current activity"))
    }

    /**
     * Subclasses map the ad's assets onto child views of adview and call setNativeAd.
     */
    protected abstract fun inflateUnifiedNativeAdView(
        nativeAd: UnifiedNativeAd,
        adview: UnifiedNativeAdView
    )


    /**
     * Clearing both fields after destroying them turns a second call into a no-op.
     */
    override fun doReleaseResources() {
        nativeAd?.destroy()
        nativeAd = null
        nativeAdView?.destroy()
        nativeAdView = null
    }


}
