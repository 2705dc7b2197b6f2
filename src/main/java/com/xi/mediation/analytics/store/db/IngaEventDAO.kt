/*
 * Room queries over the inga_events table for upload bookkeeping: unsynced rows are read, possibly
 * in limited batches, then either marked synced or have repeatNum raised, and pruning removes both
 * kinds.
 */
package com.xi.mediation.analytics.store.db

import androidx.room.Dao
import androidx.room.Query

import com.xi.mediation.analytics.inga.model.IngaEvent

@Dao
internal interface IngaEventDAO : BaseDao<IngaEvent> {

    @Query("SELECT * FROM inga_events")
    abstract suspend fun getEvents(): List<IngaEvent>

    @Query("SELECT * FROM inga_events WHERE synced = 0")
    abstract suspend fun getUnSyncedEvents(): List<IngaEvent>

    /**
     * There is no ORDER BY, so SQLite decides which unsynced rows fill the limit.
     */
    @Query("SELECT * FROM inga_events WHERE synced = 0 LIMIT :limit")
    abstract suspend fun getUnSyncedEvents(limit: Int): List<IngaEvent>

    @Query("SELECT * FROM inga_events WHERE id = :id")
    abstract suspend fun getEvent(id: String): IngaEvent

    @Query("UPDATE inga_events SET synced = 1 WHERE id = :id")
    abstract suspend fun markEventAsSynced(id: String)

    @Query("DELETE FROM inga_events")
    abstract suspend fun deleteAll()

    /**
     * This also drops unsent rows that have reached the limit; with maxRepeatNum 10, a row whose
     * repeatNum is 10 is deleted.
     */
    @Query("DELETE FROM inga_events WHERE synced = 1 or repeatNum >= :maxRepeatNum")
    abstract suspend fun deleteSynced(maxRepeatNum:Int)

    @Query("UPDATE inga_events SET repeatNum = repeatNum+1 WHERE id = :id")
    abstract suspend fun incRepeatNumEvent(id: String)

}
