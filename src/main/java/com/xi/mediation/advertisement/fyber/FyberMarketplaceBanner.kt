/*
 * Holds a loaded marketplace banner: its layout is exposed as the view, and recycling drops that
 * layout, destroys the ad spot, then runs base cleanup.
 */
package com.xi.mediation.advertisement.fyber

import android.view.View
import android.widget.LinearLayout

import com.fyber.inneractive.sdk.external.InneractiveAdSpot
import com.xi.mediation.advertisement.CommonBanner

internal class FyberMarketplaceBanner(
    private var bannerView: LinearLayout?,
    private val spot: InneractiveAdSpot
) : CommonBanner() {

    override fun getView(): View? {
        return bannerView
    }

    override fun recycle() {
        bannerView = null
        spot.destroy()
        super.recycle()
    }
}
