/*
 * Exposes a loaded InMobi banner as the CommonBanner view and destroys that banner before the base
 * recycle runs.
 */
package com.xi.mediation.advertisement.inmobi

import android.view.View

import com.inmobi.ads.InMobiBanner
import com.xi.mediation.advertisement.CommonBanner

class InMobiBannerWrapper(private var banner: InMobiBanner?) : CommonBanner() {
    override fun getView(): View? {
        return banner
    }

    override fun recycle() {
        banner?.destroy()
        super.recycle()
    }
}
