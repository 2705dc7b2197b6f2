/*
 * Declares the lifecycle operations on an ad: suspending preload and show, each with a timeout,
 * then reset and free, plus registration of event listeners.
 */
package com.xi.mediation.advertisement

import com.xi.mediation.exceptions.AdvertisementException
import com.xi.mediation.module.listeners.ListenerHandler

interface AdvertisementActions: ListenerHandler<AdvertisementListener>  {

    val isReadyForPreload: Boolean

    suspend fun preload(timeout: Long): Boolean
    suspend fun show(timeout: Long = 2_000): Boolean

    fun reset()
    fun reset(exception: AdvertisementException)

    fun free()

}
