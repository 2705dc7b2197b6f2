/*
 * Wraps the IronSource rewarded video in the mediation ad lifecycle. doPreload registers a lazily
 * built listener but issues no load request. It reports loaded at once if a video is already
 * available; otherwise loading is signalled later through the availability callback. doShow plays
 * only when a video is available, and doReleaseResources removes the listener. Callbacks map onto
 * base hooks through runInUi, and the analytics SHOW event is tied to the reward, not to the ad
 * opening.
 */
package com.xi.mediation.advertisement.ironsource

import android.os.Handler
import android.os.Looper

import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.model.Placement
import com.ironsource.mediationsdk.sdk.RewardedVideoListener
import com.xi.mediation.adapters.core.AdapterBase
import com.xi.mediation.advertisement.AdFormat
import com.xi.mediation.analytics.inga.IngaAnalytics
import com.xi.mediation.analytics.inga.model.IngaEventType
import com.xi.mediation.backend.model.AdvertisementSettings
import com.xi.mediation.exceptions.AdvertisementException

import timber.log.Timber

class IronsourceRewardedAdvertisement(
    settings: AdvertisementSettings,
    adapter: AdapterBase,
    ingaAnalytics: IngaAnalytics
) : IronsourceActivityLifeCycleAdvertisement(settings, adapter, ingaAnalytics) {

    private val listenerRewardedVideoListener by lazy {
        object : RewardedVideoListener {

            /**
             * Only a change to available reports loaded; a change to unavailable is ignored, so no
             * failure or reset follows it.
             */
            override fun onRewardedVideoAvailabilityChanged(available: Boolean) {
                if (available) {
                    runInUi {
                        doLoaded()
                    }
                }
            }

            /**
             * The SHOW analytics event is counted here, when the reward is granted, so a video
             * closed before the reward records none.
             */
            override fun onRewardedVideoAdRewarded(placement: Placement?) {
                pushIngaEvent(IngaEventType.SHOW)
                runInUi {
                    doRewarded()
                }
            }

            override fun onRewardedVideoAdStarted() {
                runInUi {
                    doStart()
                }
            }

            /**
             * The end of playback maps to doStop, which is separate from doClose, called when the
             * ad is dismissed.
             */
            override fun onRewardedVideoAdEnded() {
                runInUi {
                    doStop()
                }
            }

            override fun onRewardedVideoAdOpened() {
                runInUi {
                    doOpen()
                }
            }

            override fun onRewardedVideoAdShowFailed(error: IronSourceError?) {
                runInUi {
                    doFailed(AdvertisementException("rewarder video show error ${error?.toString() ?: "unknown"}"))
                }
            }

            override fun onRewardedVideoAdClicked(placement: Placement?) {
                runInUi {
                    doClicked()
                }
            }

            override fun onRewardedVideoAdClosed() {
                runInUi {
                    doClose()
                }
            }
        }
    }

    override val format: AdFormat = AdFormat.REWARDED
    override fun provideUIHandler() = Handler(Looper.getMainLooper())

    override fun doPreload() {
        super.doPreload()

        Timber.d("preload placement id $id format $format")
        IronSource.setRewardedVideoListener(listenerRewardedVideoListener)
        // Covers a video that is already available at registration, when no availability change
        // may follow to report it.
        if (IronSource.isRewardedVideoAvailable()) {
            runInUi {
                doLoaded()
            }
        }
    }

    override fun doShow() {
        super.doShow()

        Timber.d("show adapter id $id format $format")
        // Showing is skipped when no video is available, and a failure is reported instead.
        if (IronSource.isRewardedVideoAvailable()) {
            IronSource.showRewardedVideo()
        } else {
            runInUi {
                doFailed(AdvertisementException("rewarded video is not available"))
            }
        }
    }

    override fun doReleaseResources() {
        IronSource.removeRewardedVideoListener()
    }
}
