/*
 * Exposes a native ad view as a CommonBanner, destroying that view before the base recycle runs.
 */
package com.xi.mediation.advertisement.admob

import android.view.View
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.xi.mediation.advertisement.CommonBanner

class NativeBanner(private val adView: UnifiedNativeAdView) : CommonBanner() {

    override fun getView(): View? {
        return adView
    }

    override fun recycle() {
        adView.destroy()
        super.recycle()
    }
}
