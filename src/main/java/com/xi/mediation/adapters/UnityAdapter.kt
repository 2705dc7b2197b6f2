/*
 * Starts Unity Ads on the main thread and turns its listener callbacks into a suspending call with
 * a time limit. doInit needs a current activity and returns at once if Unity Ads is already
 * initialized. Otherwise it registers a listener through awaitCallback, waits up to
 * UNITY_SUCCESS_INIT_TIMEOUT for the first event, and then commits the GDPR consent flag as Unity
 * metadata. A timeout is only logged, while a listener error ends init with an AdapterException.
 */
package com.xi.mediation.adapters

import android.content.Context
import com.github.florent37.application.provider.ActivityProvider
import com.unity3d.ads.IUnityAdsListener
import com.unity3d.ads.UnityAds
import com.unity3d.ads.metadata.MetaData
import com.xi.mediation.adapters.core.AdapterImpl
import com.xi.mediation.advertisement.Advertisement
import com.xi.mediation.advertisement.AdvertisementFactory
import com.xi.mediation.backend.model.NetworkSettings
import com.xi.mediation.exceptions.AdapterException
import com.xi.mediation.exceptions.AdapterInitException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import timber.log.Timber

/**
 * Time limit in milliseconds, so 10 seconds, for the first listener event.
 */
private const val UNITY_SUCCESS_INIT_TIMEOUT: Long = 10_000L

class UnityAdapter(
        context: Context,
        adFactory: AdvertisementFactory<out Advertisement>,
        settings: NetworkSettings,
        isGDPRConsent: Boolean
) : AdapterImpl(context, adFactory, settings, isGDPRConsent) {

    override val sdkVersion: String = "3.2.0"

    /**
     * The activity check runs before the initialized check, so a missing activity fails init even
     * when Unity Ads is already running.
     */
    override suspend fun doInit() = withContext(Dispatchers.Main) {
        val activity = ActivityProvider.getCurrentActivity()
                ?: throw AdapterInitException("current activity is null")
        if (UnityAds.isInitialized()) {
            return@withContext
        }
        // The block ends with a non-null MetaData, so a null result means the time limit passed;
        // in that case the consent metadata is not committed.
        val result = withTimeoutOrNull(UNITY_SUCCESS_INIT_TIMEOUT) {
            awaitCallback {
                UnityAds.initialize(ActivityProvider.getCurrentActivity(), settings.configuration.id, it, false)
            }
            MetaData(context).apply {
                set("gdpr.consent", isGDPRConsent)
                commit()
            }
        }
        // A timeout does not throw; doInit returns normally after this warning.
        if (result == null) Timber.w("Unit Ads initialization timeout ($UNITY_SUCCESS_INIT_TIMEOUT ms)")
    }

    /**
     * Class names of the SDK entry point and the listener interface that this adapter uses.
     */
    override fun sdkRequiredClassList(): List<String> {
        return listOf("com.unity3d.ads.UnityAds", "com.unity3d.ads.IUnityAdsListener")
    }

    /**
     * Wraps unity's callback into suspend-callback
     * @param block - callback registration
     * @return - suspends result of initialization
     */
    internal suspend fun awaitCallback(block: (IUnityAdsListener) -> Unit): Boolean = suspendCancellableCoroutine { cont ->
        block(object : IUnityAdsListener {
            // Start, finish and ready events all count as success, and whichever arrives first
            // resumes the caller with true.
            override fun onUnityAdsStart(placementId: String?) {
                // The listener can fire several times, and resuming a completed continuation
                // throws, so every event after the first is ignored.
                if (!cont.isCompleted) cont.resume(true)
            }

            override fun onUnityAdsFinish(placementId: String?, result: UnityAds.FinishState?) {
                if (!cont.isCompleted) cont.resume(true)
            }

            override fun onUnityAdsError(error: UnityAds.UnityAdsError?, message: String?) {
                // An error before any success is rethrown to doInit; when both values are null,
                // the message reads "null unknown exception".
                if (!cont.isCompleted) cont.resumeWithException(AdapterException("$error ${message ?: "unknown exception"}"))
            }

            override fun onUnityAdsReady(placementId: String?) {
                if (!cont.isCompleted) cont.resume(true)
            }

        })
    }
}
