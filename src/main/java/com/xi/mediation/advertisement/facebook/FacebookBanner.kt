/*
 * Wraps a loaded Facebook AdView as a CommonBanner and exposes it through getView until recycle
 * detaches its listener, destroys it and clears the reference.
 */
package com.xi.mediation.advertisement.facebook

import android.view.View

import com.facebook.ads.AdView
import com.xi.mediation.advertisement.CommonBanner

class FacebookBanner(adView: AdView?) : CommonBanner() {

    private var adView: AdView? = adView

    override fun getView(): View? =
            adView

    override fun recycle() {
        adView?.apply {
            this.setAdListener(null)
            this.destroy()
        }
        adView = null
        super.recycle()
    }

}
