/*
 * Initializes the Facebook Audience Network SDK for the mediation layer by turning its init
 * listener into a suspending call. doInit switches to the Default dispatcher, turns off
 * debug-build mode, logs whether test mode is on, then waits for awaitCallback under a time limit.
 * A failed init result comes out of awaitCallback as AdapterException, and getting no result in
 * time becomes AdapterInitException.
 */
package com.xi.mediation.adapters

import android.content.Context
import com.facebook.ads.AdSettings
import com.facebook.ads.AudienceNetworkAds
import com.xi.mediation.adapters.core.AdapterImpl
import com.xi.mediation.advertisement.Advertisement
import com.xi.mediation.advertisement.AdvertisementFactory
import com.xi.mediation.backend.model.NetworkSettings
import com.xi.mediation.exceptions.AdapterException
import com.xi.mediation.exceptions.AdapterInitException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import timber.log.Timber

/**
 * Upper bound, in milliseconds, on waiting for the init listener; 20000 ms is 20 seconds, and the
 * timeout message quotes this value.
 */
private const val FACEBOOK_SUCCESS_INIT_TIMEOUT = 20000L

class FacebookAdapter(context: Context,
                      adFactory: AdvertisementFactory<out Advertisement>,
                      settings: NetworkSettings,
                      isGDPRConsent: Boolean): AdapterImpl(context, adFactory, settings, isGDPRConsent) {
    override val sdkVersion = "5.9.0"

    override suspend fun doInit() {
        AudienceNetworkAds.isInAdsProcess(context)

        withContext(Dispatchers.Default) {
            AdSettings.setDebugBuild(false)
            Timber.i("init Facebook Adapter  - AdSettings.setDebugBuild(false)")

            Timber.i("init Facebook Adapter  - AdSettings.isTestMode(context) = ${AdSettings.isTestMode(context)}")


            // withTimeoutOrNull cancels the pending awaitCallback and yields null once 20000 ms
            // pass, so null means the listener never answered in time; a failed result throws out
            // of this block instead.
            val initResult = withTimeoutOrNull(FACEBOOK_SUCCESS_INIT_TIMEOUT) {
                awaitCallback {
                    AudienceNetworkAds
                            .buildInitSettings(context)
                            .withInitListener(it)
                            .initialize()
                }
            }

            if (initResult == null) {
                throw AdapterInitException("FACEBOOK Ads initialization timeout ($FACEBOOK_SUCCESS_INIT_TIMEOUT ms)")
            }
        }
    }

    // Suspends until the SDK reports the init result to the listener passed to block
    internal suspend fun awaitCallback(block: (AudienceNetworkAds.InitListener) -> Unit): AudienceNetworkAds.InitResult =
            suspendCancellableCoroutine { continuation ->
                block(AudienceNetworkAds.InitListener { result ->
                    if (result.isSuccess) {
                        // Only success resumes normally, so a non-null initResult in doInit means
                        // the SDK reported a successful init.
                        continuation.resume(result)
                    } else {
                        continuation.resumeWithException(AdapterException(result.message))
                    }
                })
            }

    /**
     * Fully qualified names of the Audience Network classes this adapter references.
     */
    override fun sdkRequiredClassList(): List<String> {
        return listOf("com.facebook.ads.AdSettings",
                "com.facebook.ads.AudienceNetworkAds",
                "com.facebook.ads.InterstitialAd",
                "com.facebook.ads.RewardedVideoAd",
                "com.facebook.ads.AdView")
    }
}
