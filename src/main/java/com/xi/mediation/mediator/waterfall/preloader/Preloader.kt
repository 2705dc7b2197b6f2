package com.xi.mediation.mediator.waterfall.preloader

import com.xi.mediation.advertisement.Advertisement

/**
 * Preloads ads from the list given to setEntities and reports each loaded ad with its priority to
 * action.
 */
internal interface Preloader {
    fun setEntities(list: List<Advertisement>, action: (priority: Int, advertisement: Advertisement) -> Unit)
    fun cancel()
    fun free()
    fun preload(count: Int, timeout: Long)
}
