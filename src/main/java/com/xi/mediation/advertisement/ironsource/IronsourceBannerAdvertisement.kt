/*
 * Loads an IronSource banner in the current activity and reports the outcome through the
 * AdvertisementBannerImpl callbacks. doPreload creates a banner layout and attaches an SDK
 * listener, which passes each event through runInUi, then starts the load. A successful load wraps
 * the layout in an IronsourceBanner for doLoaded. A failed load reports the error and destroys the
 * layout. Clicks, screen presentation and dismissal map to doClicked, doOpen and doClose.
 */
package com.xi.mediation.advertisement.ironsource

import android.os.Handler
import android.os.Looper

import com.github.florent37.application.provider.ActivityProvider
import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.BannerListener
import com.xi.mediation.adapters.core.AdapterBase
import com.xi.mediation.advertisement.AdvertisementBannerImpl
import com.xi.mediation.analytics.inga.IngaAnalytics
import com.xi.mediation.backend.model.AdvertisementSettings
import com.xi.mediation.exceptions.AdvertisementException

import timber.log.Timber

class IronsourceBannerAdvertisement(
    settings: AdvertisementSettings,
    adapter: AdapterBase,
    ingaAnalytics: IngaAnalytics
) : AdvertisementBannerImpl<IronsourceBanner>(settings, adapter, ingaAnalytics) {

    /**
     * A new handler is made on each call. It is bound to the main looper, so work posted to it
     * runs on the main thread.
     */
    override fun provideUIHandler(): Handler = Handler(Looper.getMainLooper())

    override fun doPreload() {
        // The parent preload runs before any banner is created.
        super.doPreload()
        Timber.d("preload placement id $id format $format")
        // With no current activity nothing is created or loaded, and the preload is reported as
        // failed.
        ActivityProvider.getCurrentActivity()?.let { activity ->
            val layout = IronSource.createBanner(activity, ISBannerSize.BANNER)
            layout?.run {
                // The listener is attached before loadBanner is called, so the load result reaches
                // it.
                setBannerListener(object : BannerListener {

                    override fun onBannerAdClicked() {
                        runInUi { doClicked() }
                    }

                    // Leaving the application produces no event here.
                    override fun onBannerAdLeftApplication() {
                    }

                    override fun onBannerAdLoadFailed(ironSourceError: IronSourceError?) {
                        // The failure is reported before the layout is torn down. The message
                        // falls back to "unknown" when the SDK passes no error.
                        runInUi {
                            doFailed(AdvertisementException("banner load failed. error ${ironSourceError?.toString() ?: "unknown"}"))
                            layout.removeBannerListener()
                            IronSource.destroyBanner(layout)
                        }
                    }

                    override fun onBannerAdLoaded() {
                        runInUi {
                            // The layout passes to a new IronsourceBanner, which destroys it on
                            // recycle.
                            doLoaded(IronsourceBanner(layout))
                        }
                    }

                    override fun onBannerAdScreenDismissed() {
                        runInUi { doClose() }
                    }

                    override fun onBannerAdScreenPresented() {
                        runInUi { doOpen() }
                    }
                })
            }

            // With an empty id, the placement argument is left out of the load call.
            if (id.isNotEmpty()) {
                IronSource.loadBanner(layout, id)
            } else {
                IronSource.loadBanner(layout)
            }
        } ?: runInUi {
            doFailed(AdvertisementException("banner load failed. error no current activity"))
        }
    }
}
