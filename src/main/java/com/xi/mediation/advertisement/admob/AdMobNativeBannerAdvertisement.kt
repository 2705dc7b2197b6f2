/*
 * Shows a loaded AdMob native ad as a banner. When the ad loads, the headline, body, icon and
 * advertiser are bound into the banner layout, and the view is wrapped in a NativeBanner with this
 * object as its listener. doShow hands that banner to listeners as attached. onRecycle marks it
 * detached, and onFlip records a SHOW event. Release destroys the ad, the view and the banner.
 */
package com.xi.mediation.advertisement.admob

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.xi.mediation.R
import com.xi.mediation.adapters.core.AdapterBase
import com.xi.mediation.advertisement.AdState
import com.xi.mediation.advertisement.AdvertisementBanner
import com.xi.mediation.advertisement.BannerListener
import com.xi.mediation.analytics.inga.IngaAnalytics
import com.xi.mediation.analytics.inga.model.IngaEventType
import com.xi.mediation.backend.model.AdvertisementSettings
import timber.log.Timber

class AdMobNativeBannerAdvertisement(
    settings: AdvertisementSettings,
    adapter: AdapterBase,
    ingaAnalytics: IngaAnalytics
) : AdMobNativeAdvertisemen(settings, adapter, ingaAnalytics),
    AdvertisementBanner, BannerListener {

    override val layoutId: Int
        get() = R.layout.banner_admob_native_layout

    /**
     * Taken from the adapter once, at construction.
     */
    override val bannerTtl: Long = adapter.bannerTtl

    /**
     * Created while the ad is bound, so it is null before a successful load.
     */
    private var banner: com.xi.mediation.advertisement.admob.NativeBanner? = null

    override fun inflateUnifiedNativeAdView(
        nativeAd: UnifiedNativeAd,
        adview: UnifiedNativeAdView
    ) {
        // The asset views must be registered before their contents are set; each id must exist in
        // the banner layout.
        adview.headlineView = adview.findViewById(R.id.ad_headline)
        adview.bodyView = adview.findViewById(R.id.ad_body)
        adview.iconView = adview.findViewById(R.id.ad_app_icon)
        adview.advertiserView = adview.findViewById(R.id.ad_advertiser)

        (adview.headlineView as TextView).text = nativeAd.headline

        // A missing body or advertiser is hidden with INVISIBLE and keeps its space, while a
        // missing icon uses GONE and gives up its space.
        if (nativeAd.body == null) {
            adview.bodyView.visibility = View.INVISIBLE
        } else {
            adview.bodyView.visibility = View.VISIBLE
            (adview.bodyView as TextView).text = nativeAd.body
        }
        if (nativeAd.icon == null) {
            adview.iconView.visibility = View.GONE
        } else {
            (adview.iconView as ImageView).setImageDrawable(nativeAd.icon.drawable)
            adview.iconView.visibility = View.VISIBLE
        }

        if (nativeAd.advertiser == null) {
            adview.advertiserView.visibility = View.INVISIBLE
        } else {
            (adview.advertiserView as TextView).text = nativeAd.advertiser
            adview.advertiserView.visibility = View.VISIBLE
        }
        // Called after the asset views are filled and registered.
        adview.setNativeAd(nativeAd)
        banner = NativeBanner(adview)
        // Registers this object as the banner's listener.
        banner?.listener = this
    }

    override fun doShow() {
        Timber.d("show adapter id $id format $format")
        // With no banner, the state and listeners are left alone, but the request timer is still
        // reset.
        banner?.let { banner ->
            _state = AdState.ATTACHED_BANNER()
            listeners.forEach { it.onAdAttachedBanner(this, banner) }
        }
        resetRequestTimer()
    }

    override fun onRecycle() {
        _state = AdState.DETACHED_BANNER()
        listeners.forEach { it.onAdDetachedBanner(this) }
    }

    /**
     * Every flip counts as one SHOW event for analytics.
     */
    override fun onFlip() {
        Timber.d("flip banner id $id name $name  bannerTtl $bannerTtl")
        pushIngaEvent(IngaEventType.SHOW)
    }

    override fun doReleaseResources() {
        // super destroys the native ad and its view first. The banner's listener is then cleared,
        // so callbacks no longer reach this object.
        super.doReleaseResources()
        banner?.recycle()
        banner?.listener = null
        banner = null
    }


}
