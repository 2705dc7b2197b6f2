/*
 * Wraps a loaded publisher banner view for display and later teardown.
 */
package com.xi.mediation.advertisement.adtrue

import android.view.View
import com.google.android.gms.ads.doubleclick.PublisherAdView
import com.xi.mediation.advertisement.CommonBanner

class AdTrueBanner(private var publisherAdView: PublisherAdView?) : CommonBanner() {

    override fun getView(): View? {
        return publisherAdView
    }

    /**
     * Detaches the listener before destroying, so no ad callback outlives the view.
     */
    override fun recycle() {
        publisherAdView?.run {
            adListener = null
            destroy()
        }
        publisherAdView = null
        super.recycle()
    }

}
