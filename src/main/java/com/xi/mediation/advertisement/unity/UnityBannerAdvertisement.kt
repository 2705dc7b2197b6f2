/*
 * Loads a Unity banner for this placement and hands it on wrapped as a UnityBanner. doPreload
 * installs a banner listener through UnityBanners and then asks for the banner. Callbacks that
 * carry a placement id act only when it matches this id, so events for other placements are
 * ignored.
 */
package com.xi.mediation.advertisement.unity

import com.github.florent37.application.provider.ActivityProvider
import com.unity3d.services.banners.IUnityBannerListener
import com.unity3d.services.banners.UnityBanners
import com.xi.mediation.adapters.core.AdapterBase
import com.xi.mediation.advertisement.AdvertisementBannerImpl
import com.xi.mediation.analytics.inga.IngaAnalytics
import com.xi.mediation.backend.model.AdvertisementSettings
import com.xi.mediation.exceptions.AdvertisementLoadException

import android.view.View

import timber.log.Timber

class UnityBannerAdvertisement(
    settings: AdvertisementSettings,
    adapter: AdapterBase,
    ingaAnalytics: IngaAnalytics
) : AdvertisementBannerImpl<UnityBanner>(settings, adapter, ingaAnalytics) {

    override fun doPreload() {
        super.doPreload()
        Timber.d("preload placement id $id format $format")
        // Without a current activity no listener is set and nothing is loaded; the preload is
        // reported as failed.
        ActivityProvider.getCurrentActivity()?.let { activity ->
            UnityBanners.setBannerListener(object : IUnityBannerListener {
                override fun onUnityBannerLoaded(placementId: String?, view: View?) {
                    // The loaded view is wrapped in a UnityBanner, whose recycle later clears this
                    // listener and destroys the banner.
                    if (id == placementId) doLoaded(
                        UnityBanner(view)
                    )
                }

                // Unloading is not passed on to the base class.
                override fun onUnityBannerUnloaded(placementId: String?) {

                }

                override fun onUnityBannerShow(placementId: String?) {
                    if (id == placementId) doOpen()
                }

                override fun onUnityBannerClick(placementId: String?) {
                    if (id == placementId) doClicked()
                }

                override fun onUnityBannerHide(placementId: String?) {
                    if (id == placementId) doClose()
                }

                // Errors carry no placement id, so every banner error is reported as a failure of
                // this advertisement, whichever placement caused it.
                override fun onUnityBannerError(message: String) {
                    doFailed(AdvertisementLoadException("failed load banner $message"))
                }
            })
            UnityBanners.loadBanner(activity, id)
        } ?: doFailed(AdvertisementLoadException("no current activity"))
    }


}
