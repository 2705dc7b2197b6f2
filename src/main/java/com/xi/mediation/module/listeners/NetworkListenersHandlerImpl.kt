/*
 * Relays each NetworkListener callback, covering load, banner delivery, click, open, close, start,
 * stop, reward, skip, state change and error, to every reachable registered listener with the same
 * arguments. Each method reads listeners once and gets a snapshot list. Registrations or removals
 * made during a callback therefore take effect from the next event.
 */
package com.xi.mediation.module.listeners

import com.xi.mediation.advertisement.AdvertisementBannerBase
import com.xi.mediation.advertisement.AdvertisementBase
import com.xi.mediation.advertisement.Banner
import com.xi.mediation.exceptions.AdvertisementException

internal class NetworkListenersHandlerImpl : NetworkListenersHandler() {

    /**
     * Listeners whose references were cleared by garbage collection are skipped rather than called
     * with a null.
     */
    override fun onAdLoaded(advertise: AdvertisementBase) {
        listeners.forEach {
            it.onAdLoaded(advertise)
        }
    }

    override fun onAdBanner(advertise: AdvertisementBannerBase, banner: Banner) {
        listeners.forEach {
            it.onAdBanner(advertise, banner)
        }
    }

    override fun onAdClicked(advertise: AdvertisementBase) {
        listeners.forEach {
            it.onAdClicked(advertise)
        }
    }

    override fun onAdOpen(advertise: AdvertisementBase) {
        listeners.forEach {
            it.onAdOpen(advertise)
        }
    }

    override fun onAdClose(advertise: AdvertisementBase) {
        listeners.forEach {
            it.onAdClose(advertise)
        }
    }

    override fun onAdStart(advertise: AdvertisementBase) {
        listeners.forEach {
            it.onAdStart(advertise)
        }
    }

    override fun onAdStop(advertise: AdvertisementBase) {
        listeners.forEach {
            it.onAdStop(advertise)
        }
    }

    override fun onAdRewarded(advertise: AdvertisementBase) {
        listeners.forEach {
            it.onAdRewarded(advertise)
        }
    }

    override fun onAdSkip(advertise: AdvertisementBase) {
        listeners.forEach {
            it.onAdSkip(advertise)
        }
    }

    override fun onAdStateChange(advertise: AdvertisementBase) {
        listeners.forEach {
            it.onAdStateChange(advertise)
        }
    }

    /**
     * The same advertisement and error go to each listener. A throw from one listener stops
     * delivery to the listeners after it.
     */
    override fun onAdError(
        advertise: AdvertisementBase,
        error: AdvertisementException,
    ) {
        listeners.forEach {
            it.onAdError(advertise, error)
        }
    }
}
