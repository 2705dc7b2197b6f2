/*
 * Room database with IngaEvent as its only entity, at version 1 with no exported schema, giving
 * access to the event DAO.
 */
package com.xi.mediation.analytics.store.db

import androidx.room.Database
import androidx.room.RoomDatabase

import com.xi.mediation.analytics.inga.model.IngaEvent

@Database(entities = [IngaEvent::class], exportSchema = false, version = 1)
internal abstract class AnalyticsDatabase : RoomDatabase() {
    abstract fun ingaEventDAO(): IngaEventDAO
}
