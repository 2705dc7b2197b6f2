/*
 * Wraps an AppLovin banner view as a CommonBanner, hands that view out for display, and on recycle
 * detaches its listeners and destroys it before the base cleanup.
 */
package com.xi.mediation.advertisement.applovin

import android.view.View

import com.applovin.adview.AppLovinAdView
import com.xi.mediation.advertisement.CommonBanner

class ApplovinBanner(private var applovinBannerView: AppLovinAdView?) : CommonBanner() {

    override fun getView(): View? {
        return applovinBannerView
    }

    override fun recycle() {
        if (applovinBannerView != null) {
            applovinBannerView!!.setAdClickListener(null)
            applovinBannerView!!.setAdLoadListener(null)
            applovinBannerView!!.destroy()
        }
        // Cleared even when it was already null, so a repeated recycle skips the destroy block.
        applovinBannerView = null
        super.recycle()
    }

}
