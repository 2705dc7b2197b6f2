/*
 * Provides the InMobi full-screen logic for subclasses that supply format, driving one
 * InMobiInterstitial at a time through the AdvertisementImpl lifecycle. doPreload creates and
 * loads a new interstitial on the current activity and stores it in interstitial. The lazy
 * listener relays load, click, display, dismissal and reward callbacks to the do* hooks. doShow
 * shows the held interstitial only when it reports ready, and doReleaseResources drops the
 * reference, after which callbacks from the old instance no longer match.
 */
package com.xi.mediation.advertisement.inmobi

import com.github.florent37.application.provider.ActivityProvider
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiInterstitial
import com.inmobi.ads.listeners.InterstitialAdEventListener
import com.xi.mediation.adapters.core.AdapterBase
import com.xi.mediation.advertisement.AdFormat
import com.xi.mediation.advertisement.AdvertisementImpl
import com.xi.mediation.analytics.inga.IngaAnalytics
import com.xi.mediation.backend.model.AdvertisementSettings
import com.xi.mediation.exceptions.AdvertisementLoadException
import com.xi.mediation.exceptions.AdvertisementShowException

import timber.log.Timber

abstract class InMobiCommonAdvertisement(
    settings: AdvertisementSettings,
    adapter: AdapterBase,
    ingaAnalytics: IngaAnalytics,
) : AdvertisementImpl(settings, adapter, ingaAnalytics) {

    /**
     * Replaced only when a current activity exists at preload time, and the listener compares
     * every callback against it.
     */
    internal var interstitial: InMobiInterstitial? = null

    // Callbacks are handled only for the interstitial currently held by this advertisement.
    private val listener by lazy {
        object : InterstitialAdEventListener() {
            override fun onAdLoadSucceeded(ad: InMobiInterstitial) {
                if (ad == interstitial) {
                    doLoaded()
                }
            }

            override fun onAdLoadFailed(ad: InMobiInterstitial, status: InMobiAdRequestStatus) {
                if (ad == interstitial) {
                    doFailed(AdvertisementLoadException("code ${status.statusCode} message: ${status.message}"))
                }
            }

            override fun onAdClicked(ad: InMobiInterstitial, params: Map<Any, Any>) {
                if (ad == interstitial) {
                    doClicked()
                }
            }

            override fun onAdDisplayed(ad: InMobiInterstitial) {
                if (ad == interstitial) {
                    doOpen()
                    // For REWARDED, opening also starts the reward session: doOpen then doStart,
                    // mirrored on dismissal as doStop then doClose.
                    if(format == AdFormat.REWARDED) {
                        doStart()
                    }
                }
            }

            override fun onAdDisplayFailed(ad: InMobiInterstitial) {
                if (ad == interstitial) {
                    // A display failure goes through doFailed with a show exception rather than a
                    // load exception, so it differs by type from load failures.
                    doFailed(AdvertisementShowException("display failed"))
                }
            }

            override fun onAdDismissed(ad: InMobiInterstitial) {
                if (ad == interstitial) {
                    if(format == AdFormat.REWARDED) {
                        doStop()
                    }
                    doClose()
                }
            }

            override fun onRewardsUnlocked(ad: InMobiInterstitial, params: Map<Any, Any>) {
                if (ad == interstitial) {
                    doRewarded()
                }
            }
        }
    }

    override fun doPreload() {
        super.doPreload()

        Timber.d("preload placement id $id format $format")
        // Without a current activity nothing is requested, the preload is reported as failed and
        // interstitial keeps its previous value. A non-numeric id throws.
        ActivityProvider.getCurrentActivity()?.let { activity ->
            val request = id.toLongOrNull() ?: throw AdvertisementLoadException("incorrect placement id: $id")
            interstitial = InMobiInterstitial(activity, request, listener).apply { load() }
        } ?: doFailed(AdvertisementLoadException("no current activity"))

    }

    override fun doShow() {
        // If no interstitial is held or it is not ready yet, the call does nothing here and no
        // failure is reported.
        interstitial?.takeIf { it.isReady }?.show()
    }

    override fun doReleaseResources() {
        // Only the reference is dropped; unlike the native variant, no destroy call is made on the
        // SDK object.
        interstitial = null
    }
}
