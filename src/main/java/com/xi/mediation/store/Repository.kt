/*
 * Declares suspending operations for refreshing mediator settings and for storing and uploading
 * Inga analytics events.
 */
package com.xi.mediation.store

import com.xi.mediation.analytics.inga.model.IngaEvent
import com.xi.mediation.backend.Result

interface Repository {
    suspend fun updateMediatorSettings(): Result<Nothing>
    suspend fun persistIngaAnalyticsEvent(event: IngaEvent)
    suspend fun syncIngaAnalyticsEvents(): Result<Nothing>
}
