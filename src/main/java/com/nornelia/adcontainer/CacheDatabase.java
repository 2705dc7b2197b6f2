/*
 * Keeps pre-rendered ad markup in a SQLite database with two tables. containers_cache holds one
 * row per stored markup under an autoincrement id; containers holds each container id once. put
 * writes to both tables, getCacheStatus reads a container's oldest row, remove deletes one row by
 * its id, and getCachedContainerIds lists the containers table. getInstance hands out one shared
 * helper per application context.
 */
package com.nornelia.adcontainer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The pre-rendered ad markups (containers_cache, one row per ad, removed once shown) and every
 * container id ever cached (containers, from which the cache is refilled).
 */
public class CacheDatabase extends SQLiteOpenHelper {
    private static CacheDatabase instance;
    private final Context context;

    private CacheDatabase(Context context) {
        super(context, "containers_cache.db", null, 1);
        this.context = context;
    }

    public static synchronized CacheDatabase getInstance(Context context) {
        Context app = context.getApplicationContext();
        // A new helper is created when none exists or when a different application context is
        // passed. Callers with the same application share one helper.
        if (instance == null || instance.context != app) {
            instance = new CacheDatabase(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE containers_cache (_id INTEGER PRIMARY KEY AUTOINCREMENT, container_id TEXT NOT NULL, adm TEXT NOT NULL)");
        db.execSQL("CREATE TABLE containers (container_id TEXT PRIMARY KEY)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public long queryCount(String sql, String... args) {
        return DatabaseUtils.longForQuery(getReadableDatabase(), sql, args);
    }

    /**
     * Stores a markup for the container: its status, or MISSED when it could not be stored.
     */
    public CacheStatus put(String containerId, String adm) {
        ContentValues values = new ContentValues();
        values.put("container_id", containerId);
        values.put("adm", adm);
        SQLiteDatabase db = getWritableDatabase();
        long id = db.insert("containers_cache", null, values);
        // insert returns -1 on failure, and in that case the containers table is left unchanged.
        if (id == -1) return CacheStatus.MISSED;
        values.remove("adm");
        // CONFLICT_IGNORE keeps the existing row. A second put for the same container id therefore
        // adds a cache row but no second containers row.
        db.insertWithOnConflict("containers", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        return new CacheStatus(id, containerId, adm);
    }

    /**
     * The oldest cached markup of the container, or MISSED.
     */
    public CacheStatus getCacheStatus(String containerId) {
        try (Cursor c = getReadableDatabase().rawQuery(
                "SELECT _id, adm FROM containers_cache WHERE container_id=? ORDER BY _id LIMIT 1", new String[]{containerId})) {
            // ORDER BY _id LIMIT 1 picks the oldest row, so a container's cached markups are
            // served first in, first out.
            return c.moveToFirst() ? new CacheStatus(c.getLong(0), containerId, c.getString(1)) : CacheStatus.MISSED;
        }
    }

    public void remove(CacheStatus status) {
        // MISSED carries id -1, which no autoincrement row has, so removing it deletes nothing.
        getWritableDatabase().delete("containers_cache", "_id=?", new String[]{String.valueOf(status.id)});
    }

    public List<String> getCachedContainerIds() {
        List<String> ids = new ArrayList<>();
        try (Cursor c = getReadableDatabase().rawQuery("SELECT container_id FROM containers", null)) {
            while (c.moveToNext()) ids.add(c.getString(0));
        }
        return ids;
    }

    public int getCachedCount() {
        return (int) queryCount("SELECT COUNT(*) FROM containers_cache");
    }
}
