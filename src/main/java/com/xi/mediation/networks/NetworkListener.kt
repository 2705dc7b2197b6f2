/*
 * Declares the callbacks a receiver of advertisement events implements, one per event, each given
 * the advertisement it concerns.
 */
package com.xi.mediation.networks

import com.xi.mediation.advertisement.AdvertisementBannerBase
import com.xi.mediation.advertisement.AdvertisementBase
import com.xi.mediation.advertisement.Banner
import com.xi.mediation.exceptions.AdvertisementException

interface NetworkListener {
    fun onAdLoaded(advertise: AdvertisementBase)
    fun onAdRewarded(advertise: AdvertisementBase)
    fun onAdOpen(advertise: AdvertisementBase)
    fun onAdStart(advertise: AdvertisementBase)
    fun onAdSkip(advertise: AdvertisementBase)
    fun onAdStop(advertise: AdvertisementBase)
    fun onAdClicked(advertise: AdvertisementBase)
    fun onAdClose(advertise: AdvertisementBase)
    /**
     * The banner callback takes the banner-capable advertisement type together with the Banner,
     * and the error callback pairs the advertisement with the AdvertisementException for the
     * failure.
     */
    fun onAdBanner(advertise: AdvertisementBannerBase, banner: Banner)
    fun onAdError(advertise: AdvertisementBase, error: AdvertisementException)
    fun onAdStateChange(advertise: AdvertisementBase)
}
