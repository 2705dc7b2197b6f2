/*
 * Sends a batch of INGA analytics events to the current backend endpoint and reports the outcome
 * as a Result. The push method first rejects an empty endpoint URL. It then builds a web service
 * for that URL, wraps the settings and events in a parcel, and awaits the push through apiResult
 * from RemoteStore.
 */
package com.xi.mediation.store

import com.xi.mediation.analytics.inga.api.IngaAnalyticsApi
import com.xi.mediation.analytics.inga.model.IngaEvent
import com.xi.mediation.analytics.inga.model.IngaEventsParcel
import com.xi.mediation.analytics.store.RemoteAnalyticsStore
import com.xi.mediation.backend.EndpointsManager
import com.xi.mediation.backend.Result
import com.xi.mediation.backend.RetrofitApiFactory
import com.xi.mediation.exceptions.BackendException
import com.xi.mediation.settings.IngaSettings

import timber.log.Timber

internal class RemoteAnalyticsStoreImpl(
    private val apiFactory: RetrofitApiFactory,
    private val settings: IngaSettings,
    private val endpointManager: EndpointsManager
) : RemoteStore(), RemoteAnalyticsStore {

    init {
        Timber.d("init")
    }

    override suspend fun pushIngaEventsParcel(events: List<IngaEvent>): Result<Void> {
        // An empty current URL returns an Error at once, before any service is built or anything
        // is sent.
        if (endpointManager.getCurrent().isEmpty()) {
            Timber.w("api URL is empty for environment: [${settings.environment}]")
            return Result.Error(BackendException("api URL is empty"))
        }

        // Any exception from building the service, creating the parcel or awaiting the call
        // becomes an Error wrapping it, so callers always get a Result.
        try {
            Timber.d("[INGA] Run event synchronization.  Current url ${endpointManager.getCurrent()}")

            val api = apiFactory.createWebService(
                endpointManager.getCurrent(),
                IngaAnalyticsApi::class.java
            )
            val parcel = IngaEventsParcel.create(settings, events)

            Timber.d("[INGA] send parcel $parcel")
            return apiResult { api.pushEvents(parcel).await() }

        } catch (e: Exception) {
            Timber.e("[INGA] Error sync events $e")
            return Result.Error(BackendException("Error INGA sync events", e))
        }
    }
}
