/*
 * Wraps an AppLovin incentivized interstitial as a rewarded ad for the mediation base class,
 * turning SDK callbacks into the base class's do* hooks. doPreload creates the interstitial and
 * starts loading it, and the received ad is kept in shared state. doShow hands that ad to the SDK
 * together with four lazily built listeners. These report open and close, video start and stop,
 * clicks and the verified reward. Preload must have delivered an ad before show can succeed, and
 * doReleaseResources drops the interstitial so later shows fail.
 */
package com.xi.mediation.advertisement.applovin

import com.applovin.adview.AppLovinIncentivizedInterstitial
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdDisplayListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinAdRewardListener
import com.applovin.sdk.AppLovinAdVideoPlaybackListener
import com.applovin.sdk.AppLovinSdk
import com.github.florent37.application.provider.ActivityProvider
import com.xi.mediation.adapters.core.AdapterBase
import com.xi.mediation.advertisement.AdFormat
import com.xi.mediation.advertisement.AdvertisementImpl
import com.xi.mediation.analytics.inga.IngaAnalytics
import com.xi.mediation.analytics.inga.model.IngaEventType
import com.xi.mediation.backend.model.AdvertisementSettings
import com.xi.mediation.exceptions.AdvertisementException
import timber.log.Timber

class ApplovinRewardedAdvertisement(
    settings: AdvertisementSettings,
    adapter: AdapterBase,
    ingaAnalytics: IngaAnalytics
) : AdvertisementImpl(settings, adapter, ingaAnalytics) {

    override val format = AdFormat.REWARDED
    /**
     * Set only in doPreload when an activity exists and create returns non-null, and cleared by
     * doReleaseResources. It is non-null as soon as loading starts, so it alone does not mean an
     * ad is ready.
     */
    private var rewardedAdDialog: AppLovinIncentivizedInterstitial? = null
    /**
     * Written only by adReceived and never cleared here, which is why doShow checks both this
     * field and rewardedAdDialog.
     */
    private var appLovinAd: AppLovinAd? = null

    override fun doPreload() {
        super.doPreload()

        Timber.d("preload placement id $id format $format")

        // With no current activity the preload fails. If create returns null, preload neither
        // loads nor fails, so no callback reaches the base class.
        val activity = ActivityProvider.getCurrentActivity()
        if (activity != null) {
            rewardedAdDialog = AppLovinIncentivizedInterstitial.create(
                id,
                AppLovinSdk.getInstance(activity)
            )?.also { interstitialAd ->
                interstitialAd.preload(object : AppLovinAdLoadListener {
                    override fun adReceived(ad: AppLovinAd) {
                        // The ad is stored before doLoaded so that anything acting on the loaded
                        // signal already finds it in place.
                        appLovinAd = ad
                        doLoaded()
                    }

                    override fun failedToReceiveAd(code: Int) {
                        // Only the numeric SDK code is kept, inside the exception message.
                        doFailed(AdvertisementException("Applovin load error: $code"))
                    }
                })
            }
        } else {
            doFailed(AdvertisementException("no current activity"))
        }
    }

    override fun doShow() {
        Timber.d("show adapter id $id format $format")

        // Fails if there is no activity, preload never ran, or no ad has arrived yet.
        val activity = ActivityProvider.getCurrentActivity()
        if (activity == null || rewardedAdDialog == null || appLovinAd == null) {
            doFailed(AdvertisementException("advertisement not ready"))
        } else {
            // These safe calls repeat the null check above because mutable member properties
            // cannot be smart-cast in Kotlin.
            rewardedAdDialog?.also { interstitialAd ->
                appLovinAd?.also { ad ->
                    interstitialAd.show(
                        ad,
                        activity,
                        appLovinAdRewardListener,
                        applovinAdVideoPlaybackListener,
                        appLovinAdDisplayListener,
                        appLovinAdClickListener
                    )
                }
            }
        }
    }

    /**
     * Each listener is built once on first use and reused for every show of this advertisement.
     */
    private val applovinAdVideoPlaybackListener by lazy {
        object : AppLovinAdVideoPlaybackListener {
            override fun videoPlaybackBegan(ad: AppLovinAd) {
                doStart()
            }

            override fun videoPlaybackEnded(ad: AppLovinAd, percentViewed: Double, fullyWatched: Boolean) {
                // The SHOW event fires only when the video played to the end; a partial view
                // reaches just doStop. The reward comes from the reward listener.
                if (fullyWatched) {
                    // This fires before doStop, so the SHOW event is recorded while the ad is
                    // still counted as playing.
                    pushIngaEvent(IngaEventType.SHOW)
                }
                doStop()
            }
        }
    }

    private val appLovinAdClickListener: AppLovinAdClickListener by lazy {
        object : AppLovinAdClickListener {
            override fun adClicked(ad: AppLovinAd?) {
                doClicked()
            }
        }
    }

    private val appLovinAdDisplayListener by lazy {
        object : AppLovinAdDisplayListener {
            override fun adHidden(ad: AppLovinAd) {
                doClose()
            }

            override fun adDisplayed(ad: AppLovinAd) {
                doOpen()
            }
        }
    }

    private val appLovinAdRewardListener by lazy {
        // The four empty overrides mean that a decline, a validation failure, an over-quota user
        // or a rejected reward raise no event, so a failed reward is just a show without
        // doRewarded.
        object : AppLovinAdRewardListener{
            override fun userDeclinedToViewAd(ad: AppLovinAd?) {
            }

            override fun validationRequestFailed(ad: AppLovinAd?, errorCode: Int) {
            }

            override fun userOverQuota(ad: AppLovinAd?, response: MutableMap<String, String>?) {
            }

            override fun userRewardRejected(ad: AppLovinAd?, response: MutableMap<String, String>?) {
            }

            /**
             * The SDK's verdict: the one place that reports the reward.
             */
            override fun userRewardVerified(ad: AppLovinAd?, response: MutableMap<String, String>?) {
                doRewarded()
            }
        }
    }

    override fun doReleaseResources() {
        // Only the interstitial is released and appLovinAd keeps its value, but doShow still
        // reports not ready because it also checks this field.
        rewardedAdDialog = null
    }
}
