/*
 * Contract for showing an advertisement of a given format, which may throw when the format is
 * unsupported or the show times out.
 */
package com.xi.mediation.mediator

import com.xi.mediation.advertisement.AdFormat
import com.xi.mediation.exceptions.AdvertisementShowTimeoutException
import com.xi.mediation.exceptions.NoSupportedAdvertisementFormatException

interface AdvertisementShowAction {

    @Throws(NoSupportedAdvertisementFormatException::class, AdvertisementShowTimeoutException::class)
    fun showAdvertisement(format: AdFormat)
}
