/*
 * Loads and shows an AdMob rewarded ad. doPreload creates a new RewardedAd on the current activity
 * and loads it with the npa extra. The lazily built loadListener turns the result into doLoaded or
 * doFailed. doShow only shows an ad that reports isLoaded, passing showListener, which forwards
 * open, close, show failure and reward to the base hooks. Release drops the reference without
 * calling into the SDK.
 */
package com.xi.mediation.advertisement.admob

import android.os.Bundle
import com.github.florent37.application.provider.ActivityProvider
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdCallback
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.gms.ads.rewarded.RewardItem
import com.xi.mediation.adapters.core.AdapterBase
import com.xi.mediation.advertisement.AdFormat
import com.xi.mediation.advertisement.AdvertisementImpl
import com.xi.mediation.analytics.inga.IngaAnalytics
import com.xi.mediation.analytics.inga.model.IngaEventType
import com.xi.mediation.backend.model.AdvertisementSettings
import com.xi.mediation.exceptions.AdvertisementLoadException
import com.xi.mediation.exceptions.AdvertisementShowException
import timber.log.Timber

class AdMobRewardedAdvertisement(
    settings: AdvertisementSettings,
    adapter: AdapterBase,
    ingaAnalytics: IngaAnalytics
) : AdvertisementImpl(settings, adapter, ingaAnalytics) {

    override val format: AdFormat = AdFormat.REWARDED

    /**
     * Created on first use and shared by every later preload.
     */
    private val loadListener by lazy {
        object : RewardedAdLoadCallback() {

            override fun onRewardedAdLoaded() {
                super.onRewardedAdLoaded()
                doLoaded()
            }

            override fun onRewardedAdFailedToLoad(errorCode: Int) {
                super.onRewardedAdFailedToLoad(errorCode)
                doFailed(AdvertisementLoadException("failed load errorCode $errorCode"))
            }

        }
    }

    /**
     * Shared by every show, like loadListener.
     */
    private val showListener by lazy {
        object : RewardedAdCallback() {
            override fun onRewardedAdOpened() {
                doOpen()
            }

            override fun onRewardedAdClosed() {
                // The SHOW analytics event is sent on close, before doClose, not when the ad
                // opens.
                pushIngaEvent(IngaEventType.SHOW)
                doClose()
            }

            override fun onRewardedAdFailedToShow(errorCode: Int) {
                doFailed(AdvertisementShowException("failed show errorCode $errorCode"))
            }

            /**
             * doRewarded is called whenever the SDK reports an earned reward, whatever the
             * RewardItem holds.
             */
            override fun onUserEarnedReward(item: RewardItem) {
                doRewarded()
            }
        }
    }

    /**
     * Holds "0" with GDPR consent and "1" without, fixed when the object is built.
     */
    private val extraGDPR = Bundle().apply {
        putString("npa", if (adapter.isGDPRConsent) "0" else "1")
    }

    /**
     * Null before the first preload and after release.
     */
    private var rewardedAd: RewardedAd? = null

    /**
     * Each call replaces rewardedAd with a new instance; without a current activity nothing is
     * requested and the preload is reported as failed.
     */
    override fun doPreload() {
        super.doPreload()
        Timber.d("preload placement id $id format $format")
        ActivityProvider.getCurrentActivity()?.let {
            rewardedAd = RewardedAd(it, id)
            val request = AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter::class.java, extraGDPR)
                .build()
            rewardedAd?.loadAd(request, loadListener)
        } ?: doFailed(AdvertisementLoadException("no current activity"))
    }

    override fun doShow() {
        Timber.d("show adapter id $id format $format")
        // A missing ad and an ad still loading both fail with the same "advertisement not ready"
        // message.
        rewardedAd?.let {
            // A show before the load finishes fails.
            if (it.isLoaded) {
                it.show(ActivityProvider.getCurrentActivity(), showListener)
            } else {
                doFailed(AdvertisementShowException("advertisement not ready"))
            }
        } ?: doFailed(AdvertisementShowException("advertisement not ready"))

    }

    /**
     * Only clears the reference, so the next preload must build a new RewardedAd.
     */
    override fun doReleaseResources() {
        rewardedAd = null
    }

}
