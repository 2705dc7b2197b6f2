package com.xi.mediation.mediator.waterfall.preloader

import com.xi.mediation.advertisement.Advertisement

/**
 * Queue operations: topping up the window, release, lookup by guid, showing within a time budget
 * and a readiness check.
 */
interface PreloadQueueInternalAction {
    fun forceReload()
    fun free(resetAdvertisement: Boolean = false)
    fun advertisementByGUID(guid: String): Advertisement?
    suspend fun showAdvertisement(timeout: Long): Boolean
    fun isPreparedAdvertisement(): Boolean
}
