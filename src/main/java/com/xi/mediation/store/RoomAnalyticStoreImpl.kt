/*
 * Backs the local analytics store with a Room database. Every method gets the Inga event DAO from
 * the database, forwards the call and returns the DAO's result unchanged.
 */
package com.xi.mediation.store

import com.xi.mediation.analytics.inga.model.IngaEvent
import com.xi.mediation.analytics.store.LocalAnalyticsStore
import com.xi.mediation.analytics.store.db.AnalyticsDatabase

import timber.log.Timber

internal class RoomAnalyticStoreImpl(
    private val database: AnalyticsDatabase
) :
    LocalAnalyticsStore {
    init {
        Timber.d("init")
    }

    override suspend fun insertIngaEvent(ingaEvent: IngaEvent) {
        return database.ingaEventDAO().insert(ingaEvent)
    }

    override suspend fun deleteAllIngaEvent() {
        return database.ingaEventDAO().deleteAll()
    }

    /**
     * maxRepeatCount goes straight to the DAO's deleteSynced, and the DAO's query decides which
     * rows it removes.
     */
    override suspend fun deleteSyncedIngaEvent(maxRepeatCount: Int) {
        return database.ingaEventDAO().deleteSynced(maxRepeatCount)
    }

    override suspend fun getUnSyncedIngaEvents(): List<IngaEvent> {
        return database.ingaEventDAO().getUnSyncedEvents()
    }

    /**
     * The sync loop uses this limited form with 50. The no-argument overload returns whatever the
     * DAO's unbounded query yields.
     */
    override suspend fun getUnSyncedIngaEvents(limit: Int): List<IngaEvent> {
        return database.ingaEventDAO().getUnSyncedEvents(limit)
    }

    override suspend fun getIngaEvents(): List<IngaEvent> {
        return database.ingaEventDAO().getEvents()
    }

    override suspend fun markIngaEventAsSynced(id: String) {
        return database.ingaEventDAO().markEventAsSynced(id)
    }

    override suspend fun incRepeatNumEvent(id: String) {
        return database.ingaEventDAO().incRepeatNumEvent(id)
    }
}
