/*
 * Holds the view of a loaded Unity banner; recycling drops the view, detaches the banner listener
 * and destroys Unity's banner before the base recycle runs.
 */
package com.xi.mediation.advertisement.unity

import android.view.View

import com.unity3d.services.banners.UnityBanners
import com.xi.mediation.advertisement.CommonBanner

class UnityBanner constructor(private var _view: View?) : CommonBanner() {

    override fun getView(): View? =
            _view

    override fun recycle() {
        _view = null
        UnityBanners.setBannerListener(null)
        UnityBanners.destroy()
        super.recycle()
    }
}
