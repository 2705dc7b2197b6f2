/*
 * Wraps a Yandex AdView as a CommonBanner that supplies it as the view to display, and detaches
 * and destroys it on recycle.
 */
package com.xi.mediation.advertisement.yandex

import android.view.View
import com.xi.mediation.advertisement.CommonBanner
import com.yandex.mobile.ads.AdView

class YandexBanner(private var adView: AdView?) : CommonBanner() {
    override fun getView(): View? {
        return adView
    }

    override fun recycle() {
        adView?.apply {
            setAdEventListener(null)
            destroy()
        }
        adView = null
        super.recycle()
    }
}
