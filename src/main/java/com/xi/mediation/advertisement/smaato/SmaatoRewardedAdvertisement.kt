/*
 * Shows a Smaato rewarded interstitial as an advertisement of the REWARDED format. doPreload
 * requests the ad and registers one listener whose callbacks feed the base class's lifecycle
 * hooks. The loaded ad is kept in a field that doShow reads and doReleaseResources clears, so
 * doShow can only display something after onAdLoaded has stored an ad.
 */
package com.xi.mediation.advertisement.smaato

import com.github.florent37.application.provider.ActivityProvider
import com.smaato.sdk.rewarded.EventListener
import com.smaato.sdk.rewarded.RewardedError
import com.smaato.sdk.rewarded.RewardedInterstitial
import com.smaato.sdk.rewarded.RewardedInterstitialAd
import com.smaato.sdk.rewarded.RewardedRequestError
import com.xi.mediation.adapters.core.AdapterBase
import com.xi.mediation.advertisement.AdFormat
import com.xi.mediation.advertisement.AdvertisementImpl
import com.xi.mediation.analytics.inga.IngaAnalytics
import com.xi.mediation.backend.model.AdvertisementSettings
import com.xi.mediation.exceptions.AdvertisementException

import timber.log.Timber

class SmaatoRewardedAdvertisement(settings: AdvertisementSettings, adapter: AdapterBase, ingaAnalytics: IngaAnalytics) :
    AdvertisementImpl(settings, adapter, ingaAnalytics) {

    override val format = AdFormat.REWARDED

    /**
     * Set only by onAdLoaded and cleared by doReleaseResources; null means nothing is ready to
     * show.
     */
    private var smaatoRewardedAd: RewardedInterstitialAd? = null

    override fun doPreload() {
        super.doPreload()
        Timber.d("preload placement id $id format $format")

        // The one listener passed here serves the whole life of the ad, so load results and later
        // display events (start, click, reward, close) all arrive through it.
        RewardedInterstitial.loadAd(id, object : EventListener {

            override fun onAdLoaded(rewardedInterstitialAd: RewardedInterstitialAd) {
                smaatoRewardedAd = rewardedInterstitialAd
                doLoaded()
            }

            override fun onAdFailedToLoad(rewardedInterstitialAd: RewardedRequestError) {
                doFailed(AdvertisementException("Smaato load failed: ${rewardedInterstitialAd.rewardedError}"))
            }

            // The start of playback is reported as both open and start, in that order.
            override fun onAdStarted(rewardedInterstitialAd: RewardedInterstitialAd) {
                doOpen()
                doStart()
            }

            override fun onAdError(rewardedInterstitialAd: RewardedInterstitialAd, rewardedError: RewardedError) {
                doFailed(AdvertisementException("Smaato load failed: $rewardedError"))
            }

            // An expired preload is reported as a failure, but the stored ad stays set; doShow's
            // isAvailableForPresentation check decides whether it can still be shown.
            override fun onAdTTLExpired(rewardedInterstitialAd: RewardedInterstitialAd) {
                doFailed(AdvertisementException("Smaato load failed: preloaded advertise is expired"))
            }

            override fun onAdClicked(rewardedInterstitialAd: RewardedInterstitialAd) {
                doClicked()
            }

            override fun onAdReward(rewardedInterstitialAd: RewardedInterstitialAd) {
                doRewarded()
            }

            override fun onAdClosed(rewardedInterstitialAd: RewardedInterstitialAd) {
                doClose()
            }
        })
    }


    override fun doShow() {
        Timber.d("show adapter id $id format $format")
        // Showing fails with the same "advertisement not ready" error when there is no current
        // activity, when no ad was loaded, or when the loaded ad is no longer available for
        // presentation.
        if (ActivityProvider.getCurrentActivity() != null) {
            smaatoRewardedAd?.takeIf { it.isAvailableForPresentation }?.showAd()
                ?: doFailed(AdvertisementException("advertisement not ready"))
        } else {
            doFailed(AdvertisementException("advertisement not ready"))
        }
    }

    override fun doReleaseResources() {
        smaatoRewardedAd = null
    }
}
