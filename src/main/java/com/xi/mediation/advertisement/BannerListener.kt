/*
 * Receives callbacks when a banner is recycled or flipped.
 */
package com.xi.mediation.advertisement

interface BannerListener {
    fun onRecycle()
    fun onFlip()
}
