/*
 * Adapts the Facebook SDK's RewardedVideoAd to the inherited advertisement lifecycle. doPreload
 * creates and loads the ad on the current activity with one shared listener, doShow plays it if it
 * is loaded, and doReleaseResources detaches the listener and destroys it. When the video
 * completes, a SHOW analytics event is pushed and then doRewarded is called. Closing calls
 * doClose, clicks call doClicked, errors call doFailed and loading calls doLoaded.
 */
package com.xi.mediation.advertisement.facebook

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.RewardedVideoAd
import com.facebook.ads.RewardedVideoAdListener
import com.github.florent37.application.provider.ActivityProvider
import com.xi.mediation.adapters.core.AdapterBase
import com.xi.mediation.advertisement.AdFormat
import com.xi.mediation.advertisement.AdvertisementImpl
import com.xi.mediation.analytics.inga.IngaAnalytics
import com.xi.mediation.analytics.inga.model.IngaEventType
import com.xi.mediation.backend.model.AdvertisementSettings
import com.xi.mediation.exceptions.AdvertisementException

import timber.log.Timber

class FacebookRewardedAdvertisement(
    settings: AdvertisementSettings,
    adapter: AdapterBase,
    ingaAnalytics: IngaAnalytics
) : AdvertisementImpl(settings, adapter, ingaAnalytics) {

    override val format = AdFormat.REWARDED

    private var rewardedAd: RewardedVideoAd? = null

    /**
     * Created lazily once per instance and shared by every ad that doPreload builds.
     */
    private val listener: RewardedVideoAdListener by lazy {
        object : RewardedVideoAdListener {
            override fun onRewardedVideoClosed() {
                doClose()
            }

            override fun onAdClicked(p0: Ad?) {
                doClicked()
            }

            override fun onLoggingImpression(p0: Ad?) {

            }

            /**
             * The SHOW event is recorded only when the video finishes, and it comes before the
             * reward is granted.
             */
            override fun onRewardedVideoCompleted() {
                pushIngaEvent(IngaEventType.SHOW)
                doRewarded()
            }

            override fun onError(p0: Ad?, p1: AdError?) {
                doFailed(AdvertisementException(p1?.errorMessage ?: "unknown exception"))
            }

            override fun onAdLoaded(p0: Ad?) {
                doLoaded()
            }


        }

    }

    override fun doPreload() {
        super.doPreload()
        Timber.d("preload placement id $id format $format")
        // With no current activity no ad is created and the preload is reported as failed.
        ActivityProvider.getCurrentActivity()?.apply {
            RewardedVideoAd(this, id).let { ad ->
                ad.setAdListener(listener)
                ad.loadAd()
                rewardedAd = ad
            }
        } ?: doFailed(AdvertisementException("no current activity"))
    }

    override fun doShow() {
        Timber.d("show adapter id $id format $format")
        // If the ad is missing or not loaded yet, this does nothing and reports no failure.
        // Otherwise doOpen is called right after show() instead of from onLoggingImpression.
        rewardedAd?.takeIf { it.isAdLoaded }?.let { ad ->
            ad.show()
            doOpen()
        }
    }

    override fun doReleaseResources() {
        // The listener is detached first and the field is nulled afterwards, so a later doShow
        // does nothing until the next doPreload.
        rewardedAd?.setAdListener(null)
        rewardedAd?.destroy()
        rewardedAd = null
    }

}
