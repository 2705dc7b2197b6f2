/*
 * Builds an ad object of type T from an adapter, its settings and a sub-format.
 */
package com.xi.mediation.advertisement

import com.xi.mediation.adapters.core.Adapter
import com.xi.mediation.backend.model.AdvertisementSettings

interface AdvertisementFactory<T> {

    fun create(adapter: Adapter, advertSettings: AdvertisementSettings, subFormat: AdFormat): T

}
