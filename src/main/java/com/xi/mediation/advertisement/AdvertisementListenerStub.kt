/*
 * Implements every AdvertisementListener callback with an empty body, so a subclass overrides only
 * the events it needs; the class is abstract, so it can only be used through a subclass.
 */
package com.xi.mediation.advertisement

import com.xi.mediation.exceptions.AdvertisementException

abstract class AdvertisementListenerStub : AdvertisementListener {
    override fun onAdLoaded(advertisement: Advertisement) {

    }

    override fun onAdAttachedBanner(advertisement: AdvertisementBanner, banner: Banner) {

    }

    override fun onAdDetachedBanner(advertisement: AdvertisementBanner) {

    }

    /**
     * Unless a subclass overrides this callback, an error reported to the stub is dropped without
     * any trace.
     */
    override fun onAdError(advertisement: Advertisement, error: AdvertisementException) {

    }

    override fun onAdStart(advertisement: Advertisement) {

    }

    override fun onAdRewarded(advertisement: Advertisement) {

    }

    override fun onAdStop(advertisement: Advertisement) {

    }

    override fun onAdOpen(advertisement: Advertisement) {

    }

    override fun onAdSkip(advertisement: Advertisement) {

    }

    override fun onAdClose(advertisement: Advertisement) {

    }

    override fun onAdClicked(advertisement: Advertisement) {

    }

    override fun onAdStateChange(advertisement: Advertisement) {

    }

}
