/*
 * Loads a Vungle native ad for one placement and reports its lifecycle to the shared banner base
 * class. doPreload runs the base preload, then requests the ad with a callback that forwards
 * click, reward, start, end and error events to the matching base handlers, each posted through
 * runInUi. A non-null ad is wrapped in a VungleBanner and reported as loaded at once, without
 * waiting for any callback.
 */
package com.xi.mediation.advertisement.vungle

import android.os.Handler
import android.os.Looper
import com.vungle.warren.AdConfig
import com.vungle.warren.PlayAdCallback
import com.vungle.warren.Vungle
import com.vungle.warren.error.VungleException
import com.xi.mediation.adapters.core.AdapterBase
import com.xi.mediation.advertisement.AdvertisementBannerImpl
import com.xi.mediation.analytics.inga.IngaAnalytics
import com.xi.mediation.backend.model.AdvertisementSettings
import com.xi.mediation.exceptions.AdvertisementException
import timber.log.Timber

class VungleBannerAdvertisement(settings: AdvertisementSettings,
                                adapter: AdapterBase,
                                ingaAnalytics: IngaAnalytics):AdvertisementBannerImpl<VungleBanner>(settings, adapter, ingaAnalytics) {

    /**
     * Every ad requested by this instance starts muted.
     */
    private val adConfig = AdConfig().apply {
        isMuted = true
    }

    /**
     * Bound to the main looper, so work posted on this Handler runs on Android's main thread.
     */
    override fun provideUIHandler(): Handler {
        return Handler(Looper.getMainLooper())
    }

    override fun doPreload() {
        super.doPreload()
        Timber.d("preload placement id $id format $format")
        val vungleNativeAd = Vungle.getNativeAd(id, adConfig, object: PlayAdCallback {
            override fun onAdLeftApplication(placementId: String) {
            }

            override fun onAdClick(placementId: String) {
                // Callbacks carry a placement id, and events for any other placement are ignored.
                if (placementId == id) {
                    runInUi{
                        doClicked()
                    }
                }
            }

            override fun onAdRewarded(placementId: String) {
                if (placementId == id) {
                    runInUi{
                        doRewarded()
                    }
                }
            }

            override fun onAdStart(placementReferenceId: String) {
                if (placementReferenceId == id) {
                    runInUi{
                        doOpen()
                    }
                }
            }

            override fun onAdEnd(placementId: String) {
                if (placementId == id) {
                    runInUi{
                        doClose()
                    }
                }
            }

            // Only the single-argument onAdEnd reports a close; this overload does nothing.
            override fun onAdEnd(placementReferenceId: String, completed: Boolean, isCTAClicked: Boolean) {

            }

            override fun onError(placementReferenceId: String, cause: VungleException?) {
                if (placementReferenceId == id) {
                    // A null cause fails the type check, so the else branch reports "unknown
                    // error" instead of a code.
                    val exception = if (cause is VungleException) cause
                    else null
                    runInUi {
                        if (exception != null) {
                            doFailed(AdvertisementException("exception code ${exception.exceptionCode}, message ${exception.message}"))
                        } else {
                            doFailed(AdvertisementException(cause?.message ?: "unknown error"))
                        }
                    }
                }
            }

        })
        // When getNativeAd returns null, doLoaded is not called here.
        if (vungleNativeAd != null) {
            runInUi {
                doLoaded(VungleBanner(vungleNativeAd))
            }
        }
    }
}
