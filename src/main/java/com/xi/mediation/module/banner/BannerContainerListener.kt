/*
 * Callback used by BannerContainer to report a changed visibility.
 */
package com.xi.mediation.module.banner

interface BannerContainerListener {
    fun onVisibilityChanged(visibility: Int)
}
