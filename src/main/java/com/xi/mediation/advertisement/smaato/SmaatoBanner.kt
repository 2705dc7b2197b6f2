/*
 * Wraps a loaded Smaato BannerView as a CommonBanner. getView exposes it, and recycle clears its
 * listener, destroys it and nulls the field before the base recycle.
 */
package com.xi.mediation.advertisement.smaato

import android.view.View
import com.smaato.sdk.banner.widget.BannerView
import com.xi.mediation.advertisement.CommonBanner

class SmaatoBanner(private var smaatoBannerView: BannerView?) : CommonBanner() {
    override fun getView(): View? =
            smaatoBannerView

    override fun recycle() {
        smaatoBannerView?.run {
            setEventListener(null)
            destroy()
        }
        smaatoBannerView = null
        super.recycle()
    }
}
