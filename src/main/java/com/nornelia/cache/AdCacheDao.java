/*
 * Room data-access interface for cached native ad markup in table Adm: insert and delete run at
 * once, and the lookup by container id comes back as an RxJava Single.
 */
package com.nornelia.cache;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import io.reactivex.Single;

@Dao
public interface AdCacheDao {
    /**
     * The key is (content, placementId), so REPLACE only overwrites an identical row; new markup
     * for the same container adds a row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(AdmEntity admEntity);

    @Delete
    void delete(AdmEntity admEntity);

    /**
     * The container's cached ad; fails with EmptyResultSetException when there is none.
     */
    @Query("SELECT * FROM Adm WHERE placementId = ? LIMIT 1")
    Single<AdmEntity> getByContainerId(String containerId);
}
