/*
 * Connects the Vungle SDK to the mediation adapter base class. doInit starts SDK initialization
 * and waits for its callback, then sets the GDPR consent status, all within a 20-second limit.
 * awaitCallback turns the SDK's InitCallback into a suspending call: success resumes with true,
 * and an error resumes with an AdapterException. sdkRequiredClassList returns the Vungle class
 * names this adapter depends on.
 */
package com.xi.mediation.adapters

import android.content.Context
import com.vungle.warren.InitCallback
import com.vungle.warren.Vungle
import com.vungle.warren.error.VungleException
import com.xi.mediation.adapters.core.AdapterImpl
import com.xi.mediation.advertisement.Advertisement
import com.xi.mediation.advertisement.AdvertisementFactory
import com.xi.mediation.backend.model.NetworkSettings
import com.xi.mediation.exceptions.AdapterException
import com.xi.mediation.exceptions.AdapterInitException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Limit in milliseconds for initialization plus the consent update; it also appears in the timeout
 * message.
 */
private const val VUNGLE_SUCCESS_INIT_TIMEOUT = 20_000L

class VungleAdapter(
    context: Context,
    adFactory: AdvertisementFactory<out Advertisement>,
    settings: NetworkSettings,
    isGDPRConsent: Boolean,
) : AdapterImpl(context, adFactory, settings, isGDPRConsent) {

    override val sdkVersion: String = "6.8.0"

    override suspend fun doInit() {
        // withTimeoutOrNull cancels the block when 20000 ms pass, which also cancels the pending
        // awaitCallback, and then yields null.
        val result = withTimeoutOrNull(VUNGLE_SUCCESS_INIT_TIMEOUT) {
            awaitCallback {
                Vungle.init(settings.configuration.id, context, it)
            }
            // Runs only after onSuccess; if onError fires, the AdapterException propagates out of
            // doInit and consent is never set.
            Vungle.updateConsentStatus(
                if (isGDPRConsent) Vungle.Consent.OPTED_IN else Vungle.Consent.OPTED_OUT,
                "",
            )
        }
        if (result == null) {
            throw AdapterInitException("Vungle Ads initialization timeout ($VUNGLE_SUCCESS_INIT_TIMEOUT ms)")
        }
    }

    // Suspends until the SDK reports the outcome of initialization through the given callback.
    internal suspend fun awaitCallback(block: (InitCallback) -> Unit): Boolean =
        suspendCancellableCoroutine { continuation ->
            block(
                object : InitCallback {
                    override fun onSuccess() {
                        continuation.resume(true)
                    }

                    // A null exception from the SDK still fails the call, with the message
                    // "unknown exception".
                    override fun onError(exception: VungleException?) {
                        continuation.resumeWithException(
                            AdapterException(
                                exception?.toString()
                                    ?: "unknown exception"
                            )
                        )
                    }

                    // Auto-cache notices do not affect initialization, so they are ignored.
                    override fun onAutoCacheAdAvailable(placementId: String?) {
                    }
                },
            )
        }

    override fun sdkRequiredClassList(): List<String> {
        return listOf(
            "com.vungle.warren.Vungle",
            "com.vungle.warren.InitCallback",
            "com.vungle.warren.VungleNativeAd",
        )
    }
}
