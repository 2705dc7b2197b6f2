/*
 * Operations on a waterfall: fillUp rebuilds the per-format streams from networks and mediation
 * settings for one mode, using window and timeout values; afterwards advertisements can be
 * preloaded, shown with a timeout, queried or cleared.
 */
package com.xi.mediation.mediator.waterfall

import com.xi.mediation.advertisement.AdFormat
import com.xi.mediation.backend.model.MediationSettings
import com.xi.mediation.networks.Network

interface WaterfallAction {

   fun fillUp(networks: List<Network>, mediation: List<MediationSettings>, mode: String,
           windowSize: Int, windowReloadTimeout: Long, advertisePreloadTimeout: Long)

    fun forcePreload()

    suspend fun showAdvertisement(format: AdFormat, timeout: Long): Boolean

    fun isPreparedAdvertisement(format: AdFormat): Boolean

    fun isSupportedAdvertisement(format: AdFormat): Boolean

    fun clear(resetAdvertisement: Boolean = true)
}
