/*
 * Contract for asking whether an advertisement of a given format is ready to show; unsupported
 * formats may throw.
 */
package com.xi.mediation.mediator

import com.xi.mediation.advertisement.AdFormat
import com.xi.mediation.exceptions.NoSupportedAdvertisementFormatException

interface AdvertisementPreparedAction {

    @Throws(NoSupportedAdvertisementFormatException::class)
    fun isPreparedAdvertisement(format: AdFormat): Boolean
}
