/*
 * Contract for turning an ad list, a window size and two timeouts into a Stream, or null when none
 * can be made.
 */
package com.xi.mediation.mediator.waterfall.stream

import com.xi.mediation.advertisement.Advertisement

interface StreamFactory {
    fun create(
        advertisement: List<Advertisement>,
        windowSize: Int = 3,
        windowReloadTimeout: Long = 20000,
        advertisePreloadTimeout: Long = 20000
    ): Stream?
}
