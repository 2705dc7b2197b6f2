/*
 * Drives a banner ad through load, attach and detach, using the state and listeners it shares with
 * AdvertisementImpl. doLoaded stores the delivered banner, registers this object as its
 * BannerListener and moves the ad to PRELOADED. doShow then publishes the banner to listeners as
 * ATTACHED_BANNER. When the banner recycles itself, onRecycle moves the ad to DETACHED_BANNER, and
 * doReleaseResources recycles the banner and drops it.
 */
package com.xi.mediation.advertisement

import com.xi.mediation.adapters.core.AdapterBase
import com.xi.mediation.analytics.inga.IngaAnalytics
import com.xi.mediation.analytics.inga.model.IngaEventType
import com.xi.mediation.backend.model.AdvertisementSettings

import timber.log.Timber

abstract class AdvertisementBannerImpl<BANNER : Banner>(settings: AdvertisementSettings, adapter: AdapterBase, ingaAnalytics: IngaAnalytics)
    : AdvertisementImpl(settings, adapter, ingaAnalytics), BannerListener, AdvertisementBanner {

    override val format: AdFormat = AdFormat.BANNER
    override val bannerTtl = adapter.bannerTtl
    private var banner: BANNER? = null

    fun doLoaded(banner: BANNER) {
        Timber.d("onAdEvent BANNER doLoaded banner $banner")
        // A load is accepted only in IDLE, ERROR, PRELOADING or DETACHED_BANNER; in any other
        // state, such as ATTACHED_BANNER, the new banner is ignored and no event is sent.
        when (_state) {
            is AdState.IDLE,
            is AdState.ERROR,
            is AdState.PRELOADING,
            is AdState.DETACHED_BANNER
            -> {
                this.banner = banner
                this.banner?.let { it.listener = this }
                pushIngaEvent(IngaEventType.LOADED)
                Timber.d("${javaClass.simpleName} format $format - loaded")
                _state = AdState.PRELOADED()
                for (listener in listeners) {
                    listener.onAdLoaded(this)
                }
            }
            else -> {

            }
        }


    }

    override fun doShow() {
        Timber.d("show adapter id $id format $format")
        banner?.let {
            _state = AdState.ATTACHED_BANNER()
            for (listener in listeners) {
                listener.onAdAttachedBanner(this, it)
            }
        }
        resetRequestTimer()
    }

    /**
     * Recycle runs while the listener is still set, so a CommonBanner reports onRecycle, and with
     * it DETACHED_BANNER, before the link is cut.
     */
    override fun doReleaseResources() {
        banner?.let {
            it.recycle()
            it.listener = null
        }
        banner = null
    }

    override fun onRecycle() {
        _state = AdState.DETACHED_BANNER()
        for (listener in listeners) {
            listener.onAdDetachedBanner(this)
        }
    }

    override fun onFlip() {
        Timber.d("flip banner id $id name $name  bannerTtl $bannerTtl")
        pushIngaEvent(IngaEventType.SHOW)
    }
}
