/*
 * Shows an InMobi native ad as a banner. inflateNativeAdView binds the ad's title, description and
 * icon into the native banner layout, then wraps the filled view in a NativeBanner whose listener
 * is this object. doShow hands that banner to the registered listeners, so inflation has to happen
 * first, because banner is only set there. doReleaseResources recycles the banner and drops it.
 */
package com.xi.mediation.advertisement.inmobi

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.inmobi.ads.InMobiNative
import com.squareup.picasso.Picasso
import com.xi.mediation.R
import com.xi.mediation.adapters.core.AdapterBase
import com.xi.mediation.advertisement.AdState
import com.xi.mediation.advertisement.AdvertisementBanner
import com.xi.mediation.advertisement.BannerListener
import com.xi.mediation.advertisement.CommonBanner
import com.xi.mediation.analytics.inga.IngaAnalytics
import com.xi.mediation.analytics.inga.model.IngaEventType
import com.xi.mediation.backend.model.AdvertisementSettings

import timber.log.Timber

class InMobiNativeBannerAdvertisement(
    settings: AdvertisementSettings,
    adapter: AdapterBase,
    ingaAnalytics: IngaAnalytics
) : InMobiNativeAdvertisemen(settings, adapter, ingaAnalytics), AdvertisementBanner, BannerListener {

    /**
     * Read from the adapter once, when the object is built, and stored.
     */
    override val bannerTtl: Long = adapter.bannerTtl

    override fun getLayoutId(): Int = R.layout.banner_native_layout

    /**
     * Text and visibility are skipped by the safe calls when a view is missing from the layout.
     * The icon is loaded by Picasso from the ad's icon URL.
     */
    override fun inflateNativeAdView(nativeAd: InMobiNative, adview: View) {
        val adHeadline = adview.findViewById<TextView>(R.id.ad_headline)
        val adBody = adview.findViewById<TextView>(R.id.ad_body)
        val adAppIcon = adview.findViewById<ImageView>(R.id.ad_app_icon)
        val adAdvertiser = adview.findViewById<TextView>(R.id.ad_advertiser)

        adHeadline?.text = nativeAd.adTitle
        adBody?.text = nativeAd.adDescription

        Picasso
            .with(adview.context)
            .load(nativeAd.adIconUrl)
            .into(adAppIcon)

        // INVISIBLE rather than GONE, so the advertiser view keeps its space in the layout.
        adAdvertiser?.visibility = View.INVISIBLE
        // This object becomes the banner's listener, so its recycle and flip events come back to
        // onRecycle and onFlip.
        banner = NativeBanner(adview).apply {
            listener = this@InMobiNativeBannerAdvertisement
        }
    }

    /**
     * Null until inflateNativeAdView runs, and null again after doReleaseResources.
     */
    private var banner: NativeBanner? = null
    override fun doShow() {
        Timber.d("show adapter id $id format $format")
        // Without a banner, the state and the listeners stay untouched, but the request timer is
        // still reset.
        banner?.let { bnr ->
            _state = AdState.ATTACHED_BANNER()
            listeners.forEach { it.onAdAttachedBanner(this, bnr) }
        }
        resetRequestTimer()
    }

    /**
     * Marks the ad detached and tells every listener, the counterpart of the attach step in
     * doShow.
     */
    override fun onRecycle() {
        _state = AdState.DETACHED_BANNER()
        listeners.forEach { it.onAdDetachedBanner(this) }
    }

    override fun onFlip() {
        Timber.d("flip banner id $id name $name  bannerTtl $bannerTtl")
        // Each flip is recorded as a show in the analytics.
        pushIngaEvent(IngaEventType.SHOW)
    }

    override fun doReleaseResources() {
        // The parent release runs first. The banner is then recycled and its listener cleared, so
        // it no longer refers to this object.
        super.doReleaseResources()
        banner?.run {
            recycle()
            listener = null
        }
        banner = null
    }

    class NativeBanner(private var adView: View) : CommonBanner() {
        /**
         * Returns the inflated native view as it was given.
         */
        override fun getView(): View? = adView
    }
}
