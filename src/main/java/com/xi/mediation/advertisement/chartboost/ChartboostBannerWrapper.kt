/*
 * Adapts a ChartboostBanner to CommonBanner: the banner itself serves as the view, and recycle
 * detaches it before the base cleanup.
 */
package com.xi.mediation.advertisement.chartboost

import android.view.View
import com.chartboost.sdk.ChartboostBanner
import com.xi.mediation.advertisement.CommonBanner

class ChartboostBannerWrapper(
    private val banner: ChartboostBanner
) : CommonBanner() {

    override fun getView(): View? {
        return banner as View
    }

    override fun recycle() {
        banner.detachBanner()

        super.recycle()
    }
}
