/*
 * Initializes the InMobi SDK for one network adapter built on the shared AdapterImpl base. doInit
 * switches to the main thread and builds a consent JSON from the GDPR flag. It then hands
 * InMobiSdk.init a listener made by awaitCallback, which turns the callback into a suspending
 * wait, and allows that wait ten seconds.
 */
package com.xi.mediation.adapters

import android.content.Context
import com.inmobi.sdk.InMobiSdk
import com.inmobi.sdk.SdkInitializationListener
import com.xi.mediation.adapters.core.AdapterImpl
import com.xi.mediation.advertisement.Advertisement
import com.xi.mediation.advertisement.AdvertisementFactory
import com.xi.mediation.backend.model.NetworkSettings
import com.xi.mediation.exceptions.AdapterInitException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONException
import org.json.JSONObject

class InMobiAdapter(
    context: Context,
    adFactory: AdvertisementFactory<out Advertisement>,
    settings: NetworkSettings,
    isGDPRConsent: Boolean
) : AdapterImpl(context, adFactory, settings, isGDPRConsent) {

    override val sdkVersion: String = "9.0.4"

    override fun sdkRequiredClassList(): List<String> = listOf(
        "com.inmobi.sdk.InMobiSdk",
        "com.inmobi.ads.InMobiBanner",
        "com.inmobi.ads.InMobiInterstitial"
    )

    override suspend fun doInit() {
        withContext(Dispatchers.Main) {
            // The gdpr field is the string "1" or "0", and gdpr_consent_available is set to true
            // whatever the flag is.
            val consents = try {
                JSONObject().apply {
                    put("gdpr_consent_available", true)
                    put("gdpr", if (isGDPRConsent) "1" else "0")
                }
            } catch (e: JSONException) {

                // A failed JSON build stops init only when consent was granted; without consent,
                // init goes on with null consents.
                if (isGDPRConsent) {
                    throw AdapterInitException("fail create consent JSON ${e.message}")
                } else {
                    null
                }
            }

            // After 10,000 ms withTimeoutOrNull gives null, which the elvis turns into an
            // AdapterInitException; success yields true, so the elvis never fires then, and a
            // listener error propagates from awaitCallback instead.
            withTimeoutOrNull(10_000L) {
                awaitCallback { onCompleteListener ->
                    InMobiSdk.init(context, settings.configuration.id, consents, onCompleteListener)
                }
            } ?: throw AdapterInitException("InMobi Ads initialization timeout (10000 ms)")

        }
    }

    /**
     * Suspends until the listener created here reports completion: a null error resumes with true,
     * and any other Error is thrown to the caller of awaitCallback.
     */
    private suspend fun awaitCallback(block: (listener: SdkInitializationListener) -> Unit): Boolean {
        return suspendCancellableCoroutine { continuation ->
            block(object : SdkInitializationListener {
                override fun onInitializationComplete(error: Error?) {
                    if (error == null) {
                        continuation.resume(true)
                    } else {
                        continuation.resumeWithException(error)
                    }
                }

            })
        }
    }

}
