/*
 * Loads and shows a publisher rewarded ad for the configured placement. doPreload builds a new
 * RewardedAd, loads it with a lazily created load callback and keeps it. doShow needs both a
 * current activity and a loaded ad, then shows it with a separate show callback. Load results,
 * open, close, reward and show failure are forwarded to the base class. The analytics SHOW event
 * fires only when the user earns the reward.
 */
package com.xi.mediation.advertisement.adtrue

import android.os.Bundle
import com.github.florent37.application.provider.ActivityProvider
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.doubleclick.PublisherAdRequest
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

class AdTrueRewardedAdvertisement(
        settings: AdvertisementSettings,
        adapter: AdapterBase,
        ingaAnalytics: IngaAnalytics
) : AdvertisementImpl(
        settings,
        adapter,
        ingaAnalytics
) {

    private var rewardedAd: RewardedAd? = null

    /**
     * Consent is read once at construction; without consent npa is "1", which requests
     * non-personalized ads.
     */
    private val extraGDPR: Bundle = Bundle().apply {
        putString("npa", if (adapter.isGDPRConsent) "0" else "1")
    }

    override val format: AdFormat
        get() = AdFormat.REWARDED

    /**
     * Both callbacks are created once and reused across every preload and show of this instance.
     */
    private val adLoadCallback: RewardedAdLoadCallback by lazy {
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

    private val adShowCallback: RewardedAdCallback by lazy {
        object : RewardedAdCallback() {
            override fun onRewardedAdOpened() {
                doOpen()
            }

            override fun onRewardedAdClosed() {
                doClose()
            }

            override fun onUserEarnedReward(item: RewardItem) {
                // The show is counted on reward rather than on close, so a rewarded ad closed
                // early records no SHOW event.
                pushIngaEvent(IngaEventType.SHOW)
                doRewarded()
            }

            /**
             * Show failures take the same doFailed path as load failures and are told apart only
             * by the exception type.
             */
            override fun onRewardedAdFailedToShow(errorCode: Int) {
                doFailed(AdvertisementShowException("failed show errorCode $errorCode"))
            }
        }
    }

    override fun doPreload() {
        super.doPreload()
        Timber.d("preload placement id $id format $format")
        val activity = ActivityProvider.getCurrentActivity()
        if (activity != null) {
            // This local name shadows the property; the property is assigned only after loadAd has
            // been called.
            val rewardedAd = RewardedAd(activity, id)
            rewardedAd.loadAd(PublisherAdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter::class.java, extraGDPR)
                    .build(), adLoadCallback)
            this.rewardedAd = rewardedAd
        } else {
            doFailed(AdvertisementLoadException("no current activity"))
        }
    }

    override fun doShow() {
        Timber.d("show adapter id $id format $format")
        val activity = ActivityProvider.getCurrentActivity()
        // With no current activity or no loaded ad, nothing is shown and no failure is reported.
        if (activity != null) {
            rewardedAd
                    ?.takeIf { it.isLoaded }
                    ?.let { rewardedAd ->
                        rewardedAd.show(activity, adShowCallback)
                    }
        }
    }

    override fun doReleaseResources() {
        rewardedAd = null
    }
}
