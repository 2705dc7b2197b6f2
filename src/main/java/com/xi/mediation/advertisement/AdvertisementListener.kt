/*
 * Defines the callbacks through which an advertisement reports load, error, banner attach and
 * detach, start, reward, stop, open, skip, close, click and state-change events; each callback
 * receives the ad itself.
 */
package com.xi.mediation.advertisement

import com.xi.mediation.exceptions.AdvertisementException

interface AdvertisementListener {

    fun onAdLoaded(advertisement: Advertisement)
    fun onAdError(advertisement: Advertisement, error: AdvertisementException)

    /**
     * Banner callbacks receive the banner-typed ad, and attach also passes the Banner object.
     */
    fun onAdAttachedBanner(advertisement: AdvertisementBanner, banner: Banner)
    fun onAdDetachedBanner(advertisement: AdvertisementBanner)

    fun onAdStart(advertisement: Advertisement)
    fun onAdRewarded(advertisement: Advertisement)
    fun onAdStop(advertisement: Advertisement) //finished

    fun onAdOpen(advertisement: Advertisement)
    fun onAdSkip(advertisement: Advertisement)
    fun onAdClose(advertisement: Advertisement)
    fun onAdClicked(advertisement: Advertisement)

    fun onAdStateChange(advertisement: Advertisement)

}
