/*
 * Declares the suspend operations for keeping Inga events on the device: inserting, reading all or
 * only unsynced ones, marking them synced, counting repeats and pruning.
 */
package com.xi.mediation.analytics.store

import com.xi.mediation.analytics.inga.model.IngaEvent

internal interface LocalAnalyticsStore {
    suspend fun insertIngaEvent(ingaEvent: IngaEvent)
    suspend fun getUnSyncedIngaEvents(): List<IngaEvent>
    suspend fun getUnSyncedIngaEvents(limit: Int): List<IngaEvent>
    suspend fun getIngaEvents(): List<IngaEvent>
    suspend fun markIngaEventAsSynced(id: String)
    suspend fun deleteAllIngaEvent()
    suspend fun deleteSyncedIngaEvent(maxRepeatCount:Int = 10)
    suspend fun incRepeatNumEvent(id:String)
}
