/*
 * Contract for asking whether a given advertisement format is supported.
 */
package com.xi.mediation.mediator

import com.xi.mediation.advertisement.AdFormat

interface AdvertisementSupportAction {

    fun isSupportedAdvertisement(format: AdFormat): Boolean
}
