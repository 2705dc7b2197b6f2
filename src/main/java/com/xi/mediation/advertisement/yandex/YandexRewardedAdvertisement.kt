/*
 * Loads and shows a Yandex rewarded ad for the configured block id, mapping SDK events onto the
 * base class lifecycle. doPreload builds the ad from the current activity, attaches the lazy
 * listener and keeps the ad in rewardedAd. doShow plays the ad only after the SDK reports it
 * loaded, and fails otherwise. The listener brackets playback with doOpen then doStart when the ad
 * opens, and doStop then doClose when it closes, and reports the reward through doRewarded.
 * doReleaseResources detaches the listener and destroys the ad.
 */
package com.xi.mediation.advertisement.yandex

import com.github.florent37.application.provider.ActivityProvider
import com.xi.mediation.adapters.core.AdapterBase
import com.xi.mediation.advertisement.AdFormat
import com.xi.mediation.advertisement.AdvertisementImpl
import com.xi.mediation.analytics.inga.IngaAnalytics
import com.xi.mediation.analytics.inga.model.IngaEventType
import com.xi.mediation.backend.model.AdvertisementSettings
import com.xi.mediation.exceptions.AdvertisementLoadException
import com.xi.mediation.exceptions.AdvertisementShowException
import com.yandex.mobile.ads.AdRequest
import com.yandex.mobile.ads.AdRequestError
import com.yandex.mobile.ads.rewarded.Reward
import com.yandex.mobile.ads.rewarded.RewardedAd
import com.yandex.mobile.ads.rewarded.RewardedAdEventListener
import timber.log.Timber

class YandexRewardedAdvertisement(settings: AdvertisementSettings, adapter: AdapterBase, ingaAnalytics: IngaAnalytics)
    : AdvertisementImpl(settings, adapter, ingaAnalytics) {

    override val format: AdFormat
        get() = AdFormat.REWARDED
    private var rewardedAd: RewardedAd? = null

    override fun doPreload() {
        super.doPreload()
        Timber.d("preload placement id $id format $format")
        (ActivityProvider.getCurrentActivity()?.let { activity ->
            RewardedAd(activity)
        })?.let {
            it.setBlockId(id)
            // The listener is attached before loadAd, so load results reach doLoaded or doFailed.
            it.setRewardedAdEventListener(listener)
            it.loadAd(
                AdRequest.builder()
                    .build()
            )
            rewardedAd = it
        } ?: run {
            doFailed(AdvertisementLoadException("no activity"))
        }
    }

    override fun doShow() {
        Timber.d("show adapter id $id format $format")
        rewardedAd?.takeIf { it.isLoaded }?.let {
            it.show()
        } ?: run {
            // This covers having no ad object (never preloaded, no activity, or released) as well
            // as an ad that is still loading.
            doFailed(AdvertisementShowException("no loaded"))
        }
    }

    override fun doReleaseResources() {
        rewardedAd?.also {
            it.setRewardedAdEventListener(null)
            it.destroy()
        }
        rewardedAd = null
    }

    private val listener by lazy { object : RewardedAdEventListener.SimpleRewardedAdEventListener() {
        /**
         * Load errors carry the SDK's code and description in the exception message.
         */
        override fun onAdFailedToLoad(error: AdRequestError) {
            doFailed(AdvertisementLoadException("code ${error.code} message: ${error.description}"))
        }

        override fun onAdLoaded() {
            doLoaded()
        }

        override fun onAdShown() {
            pushIngaEvent(IngaEventType.SHOW)
        }

        override fun onAdClosed() {
            doStop()
            doClose()
        }

        override fun onAdOpened() {
            doOpen()
            doStart()
        }

        /**
         * The Reward object is not passed on; only the fact that a reward was earned reaches
         * doRewarded.
         */
        override fun onRewarded(reward: Reward) {
            doRewarded()
        }
    } }
}
