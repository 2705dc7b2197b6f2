/*
 * Wraps a loaded MyTargetView as a CommonBanner. getView exposes the view, and recycle detaches
 * its listener, destroys it and drops the reference before the base recycle runs.
 */
package com.xi.mediation.advertisement.mytarget

import android.view.View
import com.my.target.ads.MyTargetView
import com.xi.mediation.advertisement.CommonBanner

class MyTargetBanner(private var myTargetView: MyTargetView?) : CommonBanner() {
    override fun getView(): View? =
            myTargetView

    override fun recycle() {
        myTargetView?.run {
            setListener(null)
            destroy()
        }
        myTargetView = null
        super.recycle()
    }
}
