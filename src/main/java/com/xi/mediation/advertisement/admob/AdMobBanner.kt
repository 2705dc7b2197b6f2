/*
 * Wraps a loaded AdMob AdView as a CommonBanner; recycle clears its listener, destroys it and
 * drops the reference, so getView returns null afterwards.
 */
package com.xi.mediation.advertisement.admob

import android.view.View
import com.google.android.gms.ads.AdView
import com.xi.mediation.advertisement.CommonBanner

class AdMobBanner(private var adView: AdView?) : CommonBanner() {
    override fun getView(): View? =
            adView

    override fun recycle() {
        adView?.run {
            adListener = null
            destroy()
        }
        adView = null
        super.recycle()
    }
}
