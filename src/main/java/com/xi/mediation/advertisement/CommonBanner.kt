/*
 * Provides a base Banner that keeps a recycled flag and forwards recycle and flip to its listener.
 */
package com.xi.mediation.advertisement

abstract class CommonBanner : Banner {
    override var listener: BannerListener? = null
    private var _isRecycled = false
    @get:JvmName("recycled")
    private val isRecycled: Boolean
    get() = _isRecycled

    override fun isRecycled(): Boolean = isRecycled

    /**
     * Only the first call sets the flag and notifies the listener; later calls do nothing.
     */
    override fun recycle() {
        if(!_isRecycled) {
            _isRecycled = true
            listener?.onRecycle()
        }
    }

    override fun flip() {
        listener?.onFlip()
    }

}
