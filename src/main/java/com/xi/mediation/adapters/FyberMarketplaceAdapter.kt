/*
 * Initializes the Fyber Marketplace SDK through InneractiveAdManager, waits on its init listener
 * as a suspending call, and destroys the SDK in free. doInit passes the configured id to
 * initialize and waits up to 10000 ms for awaitCallback. Only after that does it set GDPR consent,
 * so consent is applied once init has succeeded. A non-success status throws AdapterInitException
 * carrying the status name, and a timeout throws AdapterInitException with the timeout message.
 */
package com.xi.mediation.adapters

import android.content.Context
import com.fyber.inneractive.sdk.external.InneractiveAdManager
import com.fyber.inneractive.sdk.external.OnFyberMarketplaceInitializedListener
import com.xi.mediation.adapters.core.AdapterImpl
import com.xi.mediation.advertisement.Advertisement
import com.xi.mediation.advertisement.AdvertisementFactory
import com.xi.mediation.backend.model.NetworkSettings
import com.xi.mediation.exceptions.AdapterInitException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

class FyberMarketplaceAdapter(context: Context,
                              adFactory: AdvertisementFactory<out Advertisement>,
                              settings: NetworkSettings,
                              isGDPRConsent: Boolean): AdapterImpl(context, adFactory, settings, isGDPRConsent) {
    override val sdkVersion = "7.5.4"

    override suspend fun doInit() {
        // Null means the 10000 ms timer fired before the listener answered; a block that finishes
        // yields a non-null value, so only a timeout reaches the throw below.
        val isSuccess = withTimeoutOrNull(10000L) {
            awaitCallback {
                InneractiveAdManager.initialize(context, settings.configuration.id, it)
            }

            // Runs only after awaitCallback returned true; a failed status has already thrown and
            // skipped this call.
            InneractiveAdManager.setGdprConsent(isGDPRConsent)
        }

        if (isSuccess == null) {
            throw AdapterInitException("Fyber marketplace Ads initialization timeout (10000 ms)")
        }
    }

    // Suspends until the SDK reports the init status to the listener passed to block
    internal suspend fun awaitCallback(block: (OnFyberMarketplaceInitializedListener) -> Unit): Boolean =
            suspendCancellableCoroutine { continuation ->
                block(object : OnFyberMarketplaceInitializedListener {
                    override fun onFyberMarketplaceInitialized(status: OnFyberMarketplaceInitializedListener.FyberInitStatus) {
                        if (status == OnFyberMarketplaceInitializedListener.FyberInitStatus.SUCCESSFULLY) {
                            continuation.resume(true)
                        } else {
                            // The status name becomes the exception message, so callers can tell
                            // which non-success status the SDK reported.
                            continuation.resumeWithException(AdapterInitException(status.name))
                        }
                    }
                })
            }

    override fun sdkRequiredClassList(): List<String> {
        return listOf("com.fyber.inneractive.sdk.external.InneractiveAdManager")
    }

    /**
     * Base cleanup runs first, then the SDK itself is destroyed.
     */
    override fun free() {
        super.free()
        InneractiveAdManager.destroy();
    }
}
