/*
 * Shared Unity Ads logic for full-screen advertisements, with subclasses only choosing the format.
 * One listener is added to UnityAds on preload and removed on release, and each callback acts only
 * when the placement id matches this id. The REWARDED format additionally gets the start, stop and
 * reward hooks.
 */
package com.xi.mediation.advertisement.unity

import com.github.florent37.application.provider.ActivityProvider
import com.unity3d.ads.IUnityAdsListener
import com.unity3d.ads.UnityAds
import com.xi.mediation.adapters.core.AdapterBase
import com.xi.mediation.advertisement.AdFormat
import com.xi.mediation.advertisement.AdvertisementImpl
import com.xi.mediation.analytics.inga.IngaAnalytics
import com.xi.mediation.analytics.inga.model.IngaEventType
import com.xi.mediation.backend.model.AdvertisementSettings
import com.xi.mediation.exceptions.AdvertisementException
import com.xi.mediation.exceptions.AdvertisementShowException

import timber.log.Timber

abstract class UnityCommonInterstitialAdvertisement(
    settings: AdvertisementSettings,
    adapter: AdapterBase,
    ingaAnalytics: IngaAnalytics
) : AdvertisementImpl(settings, adapter, ingaAnalytics) {

    /**
     * Lazy so that the very same instance is added in doPreload and removed in doReleaseResources;
     * a new object each time could not be removed.
     */
    val listener: IUnityAdsListener by lazy {
        object : IUnityAdsListener {
            override fun onUnityAdsReady(placementId: String?) {
                if (id == placementId) doLoaded()
            }

            override fun onUnityAdsStart(placementId: String?) {
                if (id == placementId) {
                    doOpen()
                    if (format == AdFormat.REWARDED) {
                        doStart()
                    }
                }
            }

            /**
             * A null state is ignored. For REWARDED, COMPLETED calls doStop, doRewarded, then
             * doClose, while SKIPPED calls doStop then doClose; an interstitial just closes in
             * both cases, so only COMPLETED grants a reward.
             */
            override fun onUnityAdsFinish(placementId: String?, state: UnityAds.FinishState?) {
                if (id == placementId) {
                    if (state != null) when (state) {
                        UnityAds.FinishState.COMPLETED -> {
                            pushIngaEvent(IngaEventType.SHOW)
                            if (format == AdFormat.REWARDED) {
                                doStop()
                                doRewarded()
                            }
                            doClose()
                        }
                        UnityAds.FinishState.SKIPPED -> {
                            if (format == AdFormat.REWARDED) {
                                doStop()
                            }
                            doClose()
                        }
                        // A show error records a FAILED event and goes to doFailed without a
                        // doClose.
                        UnityAds.FinishState.ERROR -> {
                            pushIngaEvent(IngaEventType.FAILED)
                            doFailed(AdvertisementShowException("Unity. Unknown show advert exception"))
                        }
                    }
                }
            }

            override fun onUnityAdsError(error: UnityAds.UnityAdsError?, placementId: String?) {
                if (id == placementId) doFailed(AdvertisementException("$error"))
            }
        }
    }

    override fun doPreload() {
        super.doPreload()
        Timber.d("(AUTOPRELOAD) preload placement id $id format $format")
        UnityAds.addListener(listener)
        // If the placement is already ready, loaded is reported at once; otherwise only a later
        // onUnityAdsReady for this id reports it.
        if (UnityAds.isReady(id)) {
            doLoaded()
        } else
            Timber.w(javaClass.simpleName + " is not loaded yet")
    }



    override fun doShow() {
        Timber.d("show adapter id $id format $format")
        // The show fails unless the placement is ready and a current activity exists.
        if (UnityAds.isReady(id) && ActivityProvider.getCurrentActivity() != null) {
            UnityAds.show(ActivityProvider.getCurrentActivity(), id)
        } else {
            doFailed(AdvertisementShowException("advertisement not ready"))
        }
    }

    override fun doReleaseResources() {
        UnityAds.removeListener(listener)
    }
}
