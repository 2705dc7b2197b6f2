/*
 * Implements AdCacheDao directly over a RoomDatabase. The constructor prepares one insert adapter
 * and one delete adapter, each binding content and then placementId from an AdmEntity. insert and
 * delete each run inside their own transaction. getByContainerId binds its argument right away but
 * defers the query until the Single is subscribed, and reads the first matching row into an
 * AdmEntity.
 */
package com.nornelia.cache;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EmptyResultSetException;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import java.util.concurrent.Callable;

import io.reactivex.Single;

/**
 * AdCacheDao over CacheDB, in the form Room 1.1 generates (no annotation processor runs over
 * CacheDB).
 */
public class AdmDaoImpl implements AdCacheDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<AdmEntity> __insertionAdapterOfAdmEntity;
    private final EntityDeletionOrUpdateAdapter<AdmEntity> __deletionAdapterOfAdmEntity;

    public AdmDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfAdmEntity = new EntityInsertionAdapter<AdmEntity>(__db) {
            @Override
            public String createQuery() {
                // The column order (content, placementId) must match the bind indexes in bind:
                // index 1 is the markup and index 2 the container id.
                return "INSERT OR REPLACE INTO `Adm`(`content`,`placementId`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, AdmEntity value) {
                stmt.bindString(1, value.adm);
                stmt.bindString(2, value.containerId);
            }
        };
        this.__deletionAdapterOfAdmEntity = new EntityDeletionOrUpdateAdapter<AdmEntity>(__db) {
            @Override
            public String createQuery() {
                // Both key columns are matched, so only the row with this exact markup for this
                // container is removed, and other markups cached for the same container stay.
                return "DELETE FROM `Adm` WHERE `content` = ? AND `placementId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, AdmEntity value) {
                stmt.bindString(1, value.adm);
                stmt.bindString(2, value.containerId);
            }
        };
    }

    @Override
    public void insert(AdmEntity admEntity) {
        // setTransactionSuccessful is reached only if the insert did not throw, so endTransaction
        // commits on success and rolls back otherwise.
        __db.beginTransaction();
        try {
            __insertionAdapterOfAdmEntity.insert(admEntity);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(AdmEntity admEntity) {
        __db.beginTransaction();
        try {
            __deletionAdapterOfAdmEntity.handle(admEntity);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public Single<AdmEntity> getByContainerId(String containerId) {
        // The pooled query has one argument slot. It is released in the callable's finalize rather
        // than after the query, so every subscription of the Single can rerun the same statement.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Adm WHERE placementId = ? LIMIT 1", 1);
        // A null id is bound as SQL NULL, and "placementId = NULL" matches no row, so the Single
        // then fails with EmptyResultSetException.
        if (containerId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, containerId);
        }
        return Single.fromCallable(new Callable<AdmEntity>() {
            @Override
            public AdmEntity call() throws Exception {
                final Cursor _cursor = __db.query(_statement);
                try {
                    AdmEntity _result = null;
                    // Only the first matching row is read. When several markups are cached for one
                    // container, the query sets no order for which one comes back.
                    if (_cursor.moveToFirst()) {
                        _result = new AdmEntity(_cursor.getString(_cursor.getColumnIndexOrThrow("placementId")),
                                _cursor.getString(_cursor.getColumnIndexOrThrow("content")));
                    }
                    // No row is an error rather than a null result, because a Single cannot emit
                    // null; subscribers get EmptyResultSetException in onError.
                    if (_result == null) {
                        throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
                    }
                    return _result;
                } finally {
                    // Closing in finally frees the cursor even when the column lookup throws.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }
}
