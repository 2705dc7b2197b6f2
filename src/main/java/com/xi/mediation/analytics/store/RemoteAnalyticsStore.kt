/*
 * Pushes a list of Inga events to the remote side as one batch and reports the outcome as a
 * Result.
 */
package com.xi.mediation.analytics.store

import com.xi.mediation.analytics.inga.model.IngaEvent
import com.xi.mediation.backend.Result

internal interface RemoteAnalyticsStore {
    suspend fun pushIngaEventsParcel(events: List<IngaEvent>): Result<Void>
}
