package com.xi.mediation.mediator.waterfall.preloader

/**
 * Start and stop control of a preload queue, plus its running state.
 */
interface PreloadQueuePublicAction {
    val isStarted: Boolean
    fun start()
    fun stop()
}
