/*
 * Wraps the IronSource interstitial in the mediation ad lifecycle. doPreload registers one lazily
 * built listener with the IronSource SDK and requests a load. doShow shows only when the SDK
 * reports an interstitial ready, and doReleaseResources removes the listener. SDK callbacks map
 * onto the base class hooks for loaded, opened, clicked, closed and failed, each wrapped in
 * runInUi. A successful show only records an analytics SHOW event.
 */
package com.xi.mediation.advertisement.ironsource

import android.os.Handler
import android.os.Looper

import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.InterstitialListener
import com.xi.mediation.adapters.core.AdapterBase
import com.xi.mediation.advertisement.AdFormat
import com.xi.mediation.analytics.inga.IngaAnalytics
import com.xi.mediation.analytics.inga.model.IngaEventType
import com.xi.mediation.backend.model.AdvertisementSettings
import com.xi.mediation.exceptions.AdvertisementException

import timber.log.Timber

class IronsourceInterstitialAdvertisement(
    settings: AdvertisementSettings,
    adapter: AdapterBase,
    ingaAnalytics: IngaAnalytics,
) : IronsourceActivityLifeCycleAdvertisement(settings, adapter, ingaAnalytics) {

    override val format = AdFormat.INTERSTITIAL
    /**
     * Main-looper handler supplied to the base class for its UI-side work.
     */
    override fun provideUIHandler() = Handler(Looper.getMainLooper())

    /**
     * Built once per instance on first use, so repeated preloads register the same listener
     * object.
     */
    private val listener by lazy {
        object : InterstitialListener {

            override fun onInterstitialAdClicked() {
                runInUi {
                    doClicked()
                }
            }

            /**
             * A null error still yields a message, with "unknown" in place of the error text.
             */
            override fun onInterstitialAdLoadFailed(error: IronSourceError?) {
                runInUi {
                    doFailed(AdvertisementException("load failed. error ${error?.toString() ?: "unknown"}"))
                }
            }

            override fun onInterstitialAdOpened() {
                runInUi {
                    doOpen()
                }
            }

            override fun onInterstitialAdClosed() {
                runInUi {
                    doClose()
                }
            }

            /**
             * Unlike the other callbacks, this one is not wrapped in runInUi and only pushes the
             * analytics event; no base hook runs.
             */
            override fun onInterstitialAdShowSucceeded() {
                pushIngaEvent(IngaEventType.SHOW)
            }

            override fun onInterstitialAdShowFailed(error: IronSourceError?) {
                runInUi {
                    doFailed(AdvertisementException("show failed. error ${error?.toString() ?: "unknown"}"))
                }
            }

            override fun onInterstitialAdReady() {
                runInUi {
                    doLoaded()
                }
            }
        }
    }

    override fun doPreload() {
        super.doPreload()

        Timber.d("preload placement id $id format $format autoshow")
        // The listener is set before the load request so that the ready or failed callback for
        // this load can reach this instance.
        IronSource.setInterstitialListener(listener)
        IronSource.loadInterstitial()
    }

    override fun doShow() {
        super.doShow()

        Timber.d("show adapter id $id format $format")
        // When nothing is ready, the show call is skipped and a show failure is reported instead.
        if (IronSource.isInterstitialReady()) {
            IronSource.showInterstitial()
        } else {
            runInUi {
                doFailed(AdvertisementException("show failed. error interstitial not ready"))
            }
        }
    }

    override fun doReleaseResources() {
        IronSource.removeInterstitialListener()
    }
}
