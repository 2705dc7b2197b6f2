package com.xi.mediation.mediator.waterfall.preloader

import com.xi.mediation.advertisement.Advertisement

/**
 * Exposes the full configured list and the advertisements currently in the queue.
 */
interface PreloadQueue : PreloadQueuePublicAction, PreloadQueueInternalAction {
    val advertisements: List<Advertisement>
    val preloadedAdvertisements: List<Advertisement>
}
