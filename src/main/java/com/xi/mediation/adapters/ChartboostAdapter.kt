/*
 * Initializes the Chartboost SDK: doInit sets the consent level, reads the app id and signature
 * from a Chartboost-specific configuration, then starts the SDK and waits up to thirty seconds for
 * didInitialize. awaitCallback installs a global delegate that resumes the coroutine and clears
 * itself. Auto-caching is switched off only after startup succeeds.
 */
package com.xi.mediation.adapters

import android.content.Context
import com.chartboost.sdk.Chartboost
import com.chartboost.sdk.Chartboost.CBPIDataUseConsent.NO_BEHAVIORAL
import com.chartboost.sdk.Chartboost.CBPIDataUseConsent.YES_BEHAVIORAL
import com.chartboost.sdk.ChartboostDelegate
import com.xi.mediation.adapters.core.AdapterImpl
import com.xi.mediation.advertisement.Advertisement
import com.xi.mediation.advertisement.AdvertisementFactory
import com.xi.mediation.backend.model.ChartboostNetworkConfigurationImpl
import com.xi.mediation.backend.model.NetworkSettings
import com.xi.mediation.exceptions.AdapterInitException
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.coroutines.resume

/**
 * 30000 ms, so startup may wait thirty seconds before failing.
 */
private const val CHARBOOST_SUCCESS_INIT_TIMEOUT = 30000L

class ChartboostAdapter(
    context: Context,
    adFactory: AdvertisementFactory<out Advertisement>,
    settings: NetworkSettings,
    isGDPRConsent: Boolean,
) : AdapterImpl(context, adFactory, settings, isGDPRConsent) {
    override val sdkVersion: String = "8.0.3"

    override suspend fun doInit() {
        // Consent is set before startWithAppId so the SDK starts with it; true maps to
        // YES_BEHAVIORAL and false to NO_BEHAVIORAL.
        Chartboost.setPIDataUseConsent(context, if (isGDPRConsent) YES_BEHAVIORAL else NO_BEHAVIORAL)

        // A configuration of another type, or null, fails here before the SDK is started.
        val s = settings.configuration.let { it as? ChartboostNetworkConfigurationImpl }
            ?: throw AdapterInitException("Chartboost configuration format is invalid")
        val initialized = withTimeoutOrNull(CHARBOOST_SUCCESS_INIT_TIMEOUT) {
            awaitCallback { Chartboost.startWithAppId(context, s.id, s.signature) }
        }
        // initialized is null on timeout, so this one check covers the timeout as well as any
        // non-true result.
        if (initialized != true) throw AdapterInitException("Chartboost initialization timed out")
        //Disable auto cache of ads.
        Chartboost.setAutoCacheAds(false)
    }

    override fun sdkRequiredClassList() = listOf(
        "com.chartboost.sdk.Chartboost",
        "com.chartboost.sdk.CBLocation",
        "com.chartboost.sdk.ChartboostDelegate"
    )

    /**
     * The delegate is registered globally before block runs, so didInitialize cannot fire
     * unobserved. It is cleared on success and on cancellation, such as the timeout in doInit, so
     * no leftover delegate points at a finished continuation.
     */
    internal suspend fun awaitCallback(block: (chartboostDelegate: ChartboostDelegate) -> Unit) = suspendCancellableCoroutine<Boolean> { continuation ->
        val globalChartBoostListener: ChartboostDelegate = object : ChartboostDelegate() {
            override fun didInitialize() {
                super.didInitialize()
                Chartboost.setDelegate(null)
                continuation.resume(true)
            }
        }
        continuation.invokeOnCancellation { Chartboost.setDelegate(null) }
        // set delegate
        Chartboost.setDelegate(globalChartBoostListener)
        // hand the delegate to the caller's block
        block(globalChartBoostListener)
    }
}
