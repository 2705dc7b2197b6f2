/*
 * Loads a MyTarget banner for this placement on preload. It needs a current activity and an id
 * that parses as an Int; if either is missing, it reports a failure without loading. Otherwise the
 * view is created, initialised, given a listener and then loaded. The SDK callbacks map onto the
 * base class's loaded, clicked, failed and open reports, and the loaded view is wrapped in a
 * MyTargetBanner, which owns it from then on.
 */
package com.xi.mediation.advertisement.mytarget

import com.github.florent37.application.provider.ActivityProvider
import com.my.target.ads.MyTargetView
import com.xi.mediation.adapters.core.AdapterBase
import com.xi.mediation.advertisement.AdvertisementBannerImpl
import com.xi.mediation.analytics.inga.IngaAnalytics
import com.xi.mediation.backend.model.AdvertisementSettings
import com.xi.mediation.exceptions.AdvertisementException
import timber.log.Timber

class MyTargetBannerAdvertisement(
    settings: AdvertisementSettings,
    adapter: AdapterBase,
    ingaAnalytics: IngaAnalytics
) : AdvertisementBannerImpl<MyTargetBanner>(settings, adapter, ingaAnalytics) {
    override fun doPreload() {
        super.doPreload()
        Timber.d("preload placement id $id format $format")
        val currentActivity = ActivityProvider.getCurrentActivity()
        if (currentActivity == null)
            doFailed(AdvertisementException("no current activity"))
        else {
            // toIntOrNull gives null for an id that is not numeric or is out of Int range, such as
            // "12a" or "3000000000". Either case takes the failure branch.
            val placementIdInt = id.toIntOrNull()
            if (placementIdInt == null)
                doFailed(AdvertisementException("no def slotID"))
            else {
                val myTargetView = MyTargetView(currentActivity)
                myTargetView.init(placementIdInt, 0)
                myTargetView.setListener(object : MyTargetView.MyTargetViewListener {
                    override fun onLoad(view: MyTargetView) {
                        doLoaded(MyTargetBanner(view))
                    }

                    override fun onClick(view: MyTargetView) {
                        doClicked()
                    }

                    override fun onNoAd(reason: String, view: MyTargetView) {
                        // On no ad the view is destroyed here, because no MyTargetBanner was
                        // created to take ownership of it and destroy it on recycle.
                        view.destroy()
                        doFailed(AdvertisementException(reason))
                    }

                    override fun onShow(view: MyTargetView) {
                        doOpen()
                    }
                })
                myTargetView.load()
            }

        }
    }
}
