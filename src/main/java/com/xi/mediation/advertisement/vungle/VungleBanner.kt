/*
 * Wraps a Vungle native ad as a CommonBanner, rendering its view on request and releasing it when
 * recycled.
 */
package com.xi.mediation.advertisement.vungle

import android.view.View
import com.vungle.warren.VungleNativeAd
import com.xi.mediation.advertisement.CommonBanner

class VungleBanner(private var vungleNativeAd: VungleNativeAd?): CommonBanner() {
    override fun getView(): View? {
        return vungleNativeAd?.renderNativeView()
    }

    override fun recycle() {
        vungleNativeAd?.finishDisplayingAd()
        // Nulling the reference makes later getView calls return null.
        vungleNativeAd = null
        super.recycle()
    }
}
