/*
 * Wraps an ad view that can be recycled or flipped, and reports both through a listener.
 */
package com.xi.mediation.advertisement

import android.view.View

interface Banner {
    fun getView(): View?
    var listener: BannerListener?
    fun recycle()
    fun flip()
    fun isRecycled(): Boolean
}
