/*
 * Room database declaration with one entity, AdmEntity, at schema version 1, exposing the ad cache
 * DAO.
 */
package com.nornelia.cache;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.RoomDatabase;

@Database(entities = {AdmEntity.class}, version = 1)
public abstract class CacheDB extends RoomDatabase {
    public abstract AdCacheDao getCacheDao();

}
