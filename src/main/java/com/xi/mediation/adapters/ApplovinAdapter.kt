/*
 * Initializes the AppLovin SDK for the mediation layer by turning its callback-based initializeSdk
 * into a suspending call with a ten-second limit. doInit runs awaitCallback, which suspends until
 * the SDK listener fires, and then applies the consent flag. A timeout or a null configuration
 * from the SDK surfaces as an adapter exception.
 */
package com.xi.mediation.adapters

import android.content.Context
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.xi.mediation.adapters.core.AdapterImpl
import com.xi.mediation.advertisement.Advertisement
import com.xi.mediation.advertisement.AdvertisementFactory
import com.xi.mediation.backend.model.NetworkSettings
import com.xi.mediation.exceptions.AdapterException
import com.xi.mediation.exceptions.AdapterInitException
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * In milliseconds: 10000 means doInit gives up after ten seconds of waiting for the listener.
 */
private const val APPLOVIN_SUCCESS_INIT_TIMEOUT = 10000L

class ApplovinAdapter(
    context: Context,
    adFactory: AdvertisementFactory<out Advertisement>,
    settings: NetworkSettings,
    isGDPRConsent: Boolean,
) : AdapterImpl(
    context, adFactory, settings, isGDPRConsent
) {
    override val sdkVersion: String = "9.12.6"

    override suspend fun doInit() {
        // withTimeoutOrNull returns null only on timeout, because the block ends with a Unit call,
        // so the elvis throw fires just for that case; the timeout also cancels the suspended
        // awaitCallback.
        withTimeoutOrNull(APPLOVIN_SUCCESS_INIT_TIMEOUT) {
            awaitCallback {
                AppLovinSdk.getInstance(context).initializeSdk(it)
            }
            // Runs only after initialization has reported success, so consent is not applied on
            // timeout or failure.
            AppLovinPrivacySettings.setHasUserConsent(isGDPRConsent, context)
        } ?: throw AdapterInitException("Applovin Ads initialization timeout ($APPLOVIN_SUCCESS_INIT_TIMEOUT ms)")
    }

    /**
     * Resumes with true when the SDK hands back a non-null configuration and with AdapterException
     * when it is null; block must pass the listener to the SDK, or the coroutine waits until it is
     * cancelled.
     */
    internal suspend fun awaitCallback(block: (AppLovinSdk.SdkInitializationListener) -> Unit) = suspendCancellableCoroutine<Boolean> { continuation ->
        val listener = AppLovinSdk.SdkInitializationListener { config ->
            config?.let { continuation.resume(true) } ?: continuation.resumeWithException(AdapterException("unknown exception"))
        }

        block(listener)
    }

    override fun sdkRequiredClassList() = listOf(
        "com.applovin.sdk.AppLovinSdk",
        "com.applovin.adview.AppLovinAdView",
        "com.applovin.adview.AppLovinInterstitialAd",
        "com.applovin.adview.AppLovinIncentivizedInterstitial"
    )
}
