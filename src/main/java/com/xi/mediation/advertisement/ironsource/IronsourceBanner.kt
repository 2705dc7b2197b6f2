/*
 * Wraps an IronSource banner layout as a CommonBanner. On recycle, the layout is destroyed in the
 * SDK unless it is already destroyed.
 */
package com.xi.mediation.advertisement.ironsource

import android.view.View

import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.IronSourceBannerLayout
import com.xi.mediation.advertisement.CommonBanner

class IronsourceBanner(private var ironSourceBannerLayout: IronSourceBannerLayout?): CommonBanner() {

    override fun getView(): View? = ironSourceBannerLayout

    override fun recycle() {
        // The listener is removed before the SDK destroys the layout. The parent recycle runs in
        // every case, including a null or already destroyed layout.
        ironSourceBannerLayout?.run {
            if (!isDestroyed) {
                removeBannerListener()
                IronSource.destroyBanner(this)
            }
        }
        super.recycle()
    }
}
