/*
 * Room database implementation for the ad cache: it builds the SQLite open helper that creates,
 * opens and checks the single Adm table, lazily makes one DAO, and can wipe the table. The
 * helper's delegate runs createAllTables when the file is new, validateMigration after migrations,
 * and onOpen on each open.
 */
package com.nornelia.cache;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

public class CacheDB_Impl extends CacheDB {
    private volatile AdCacheDao _adCacheDao;

    @Override
    public final AdCacheDao getCacheDao() {
        // Double-checked locking: the volatile read skips the lock once the field is set, and the
        // recheck under synchronized stops two threads from each building an AdmDaoImpl.
        if (this._adCacheDao != null) {
            return this._adCacheDao;
        }
        synchronized (this) {
            if (this._adCacheDao == null) {
                this._adCacheDao = new AdmDaoImpl(this);
            }
            AdCacheDao adCacheDao = this._adCacheDao;
            return adCacheDao;
        }
    }

    /**
     * Deletes all rows in a transaction, then in finally checkpoints the write-ahead log and
     * vacuums. SQLite rejects VACUUM inside a transaction, so it is skipped while an outer
     * transaction is open.
     */
    public void clearAllTables() {
        super.assertNotMainThread();
        SupportSQLiteDatabase writableDatabase = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            writableDatabase.execSQL("DELETE FROM `Adm`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // The cursor is closed at once because only the checkpoint's effect matters.
            writableDatabase.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!writableDatabase.inTransaction()) {
                writableDatabase.execSQL("VACUUM");
            }
        }
    }

    protected InvalidationTracker createInvalidationTracker() {
        return new InvalidationTracker(this, new String[]{"Adm"});
    }

    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Delegate version 1 must match the @Database version; the trailing strings are the
        // expected identity hash and a legacy hash, checked against room_master_table.
        SupportSQLiteOpenHelper openHelper = configuration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            public final void createAllTables(SupportSQLiteDatabase _db) {
                // With this composite key, one content may be cached for several placements, but a
                // repeated content and placementId pair conflicts.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `Adm` (`content` TEXT NOT NULL, `placementId` TEXT NOT NULL, PRIMARY KEY(`content`, `placementId`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"4f87814250a68a01f9f39c6daf2f3cc2\")");
            }

            public final void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `Adm`");
            }

            protected final void onCreate(SupportSQLiteDatabase _db) {
                // mCallbacks may be null, so it is checked before looping.
                if (CacheDB_Impl.this.mCallbacks != null) {
                    int _size = CacheDB_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((RoomDatabase.Callback) CacheDB_Impl.this.mCallbacks.get(_i)).onCreate(_db);
                    }
                }
            }

            public final void onOpen(SupportSQLiteDatabase _db) {
                // The handle is stored and invalidation tracking started before the user onOpen
                // callbacks run, so they see a ready database.
                CacheDB_Impl.this.mDatabase = _db;
                CacheDB_Impl.this.internalInitInvalidationTracker(_db);
                if (CacheDB_Impl.this.mCallbacks != null) {
                    int _size = CacheDB_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((RoomDatabase.Callback) CacheDB_Impl.this.mCallbacks.get(_i)).onOpen(_db);
                    }
                }
            }

            protected final void validateMigration(SupportSQLiteDatabase _db) {
                // Describes the expected Adm shape: two non-null TEXT columns at primary-key
                // positions 1 and 2, with no foreign keys or indices. Any mismatch with the schema
                // read from disk throws.
                HashMap<String, TableInfo.Column> _columnsAdm = new HashMap<>(2);
                _columnsAdm.put("content", new TableInfo.Column("content", "TEXT", true, 1));
                _columnsAdm.put("placementId", new TableInfo.Column("placementId", "TEXT", true, 2));
                HashSet<TableInfo.ForeignKey> _foreignKeysAdm = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesAdm = new HashSet<>(0);
                TableInfo _infoAdm = new TableInfo("Adm", _columnsAdm, _foreignKeysAdm, _indicesAdm);
                TableInfo _existingAdm = TableInfo.read(_db, "Adm");
                if (!_infoAdm.equals(_existingAdm)) {
                    throw new IllegalStateException("Migration didn't properly handle Adm(com.nornelia.cache.Adm).\n Expected:\n" + _infoAdm + "\n" + " Found:\n" + _existingAdm);
                }
            }
        }, "4f87814250a68a01f9f39c6daf2f3cc2", "44b7dbf978e80f36d79c691c2e6c422a")).build());
        return openHelper;
    }

}
