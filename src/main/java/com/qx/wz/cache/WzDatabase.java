/*
 * Keeps an on-device SQLite store of three queues: waypoint and cloud log rows each hold one JSON
 * string, and network flow rows hold byte counts per category, keyed by track. Services append
 * rows. Uploaders later read the oldest rows, send them, and delete them by id range or by track.
 * All access goes through one shared instance and its single writable handle, and each data method
 * is synchronized on that instance so that service and uploader threads do not interleave.
 */
package com.qx.wz.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.qx.wz.cache.entity.CloudLogEntry;
import com.qx.wz.cache.entity.WaypointEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * 存储设备数据接口
 */

public final class WzDatabase extends SQLiteOpenHelper {
    /**
     * Process-wide singleton, created on the first getInstance call and never cleared.
     */
    private static WzDatabase instance = null;
    /**
     * Writable handle opened once in getInstance and reused by every query below.
     */
    private SQLiteDatabase database = null;

    private WzDatabase(final Context context) {
        // Schema version 2 in the file wz.db; raising this number makes onUpgrade drop and rebuild
        // every table.
        super(context, "wz.db", null, 2);

    }

    /**
     * Only the context from the first call is used; later calls return the same instance whatever
     * context they pass. Opening the writable database here means onCreate or onUpgrade runs
     * during this first call.
     */
    public static synchronized WzDatabase getInstance(final Context context) {
        if (instance == null) {
            instance = new WzDatabase(context);
            instance.database = instance.getWritableDatabase();
        }

        return instance;
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        // Each table uses an autoincrement id, so a new row always gets a larger id than any
        // existing or deleted row; the range deletes below depend on this.
        db.execSQL("CREATE TABLE IF NOT EXISTS waypoint ( "
                + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "json_value TEXT);");
        db.execSQL("CREATE TABLE IF NOT EXISTS cloudLog ( "
                + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "json_value TEXT);");
        db.execSQL("CREATE TABLE IF NOT EXISTS networkFlow ( "
                + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "appKey TEXT, device_id TEXT, ntrip_user_id INTEGER, track_id INTEGER, category TEXT, flow_size INTEGER, extra TEXT );");
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // Any version increase drops all three tables, so queued rows not yet uploaded are lost on
        // upgrade.
        if (oldVersion < newVersion) {
            db.execSQL("DROP TABLE IF EXISTS waypoint");
            db.execSQL("DROP TABLE IF EXISTS cloudLog");
            db.execSQL("DROP TABLE IF EXISTS networkFlow");

            this.onCreate(db);
        }
    }

    /**
     * 位置信息数据库操作
     */
    public synchronized long insertWaypoint(final String json) {
        ContentValues values = new ContentValues();
        values.put("json_value", json);

        // Returns the new row id, or -1 if SQLite could not insert the row.
        return database.insert("waypoint", null, values);
    }

    public synchronized List<WaypointEntry> loadWaypoints(final int amount) {
        final List<WaypointEntry> list = new ArrayList<>();

        // Reads the oldest rows first, at most amount of them; for example, with 45 queued rows
        // and amount 20, the rows with the 20 smallest ids are returned.
        final Cursor cursor = this.database.rawQuery("SELECT * FROM waypoint ORDER BY ID LIMIT ?",
                new String[]{String.valueOf(amount)});

        while (cursor.moveToNext()) {
            long id = cursor.getLong(cursor.getColumnIndex("id"));
            String json = cursor.getString(cursor.getColumnIndex("json_value"));

            list.add(new WaypointEntry(id, json));
        }
        cursor.close();

        return list;
    }

    /**
     * Expects the list in ascending id order, as loadWaypoints returns it, and deletes every row
     * whose id lies between the first and last entry. Because ids only grow, rows inserted after
     * the load fall above that range and are kept. A null or empty list does nothing.
     */
    public synchronized void deleteWaypoints(final List<WaypointEntry> list) {
        if (list != null && !list.isEmpty()) {
            long beginId = list.get(0).getId();
            long endId = list.get(list.size() - 1).getId();

            this.database.delete("waypoint", "id >= ? and id <= ?", new String[]{String.valueOf(beginId), String.valueOf(endId)});
        }
    }
    
    /**
     * 云日志数据库操作
     */
    public synchronized long insertCloudLog(final String json) {
        ContentValues values = new ContentValues();
        values.put("json_value", json);

        return database.insert("cloudLog", null, values);
    }

    public synchronized List<CloudLogEntry> loadCloudLogs(final int amount) {
        final List<CloudLogEntry> list = new ArrayList<>();

        final Cursor cursor = this.database.rawQuery("SELECT * FROM cloudLog ORDER BY ID LIMIT ?",
                new String[]{String.valueOf(amount)});

        while (cursor.moveToNext()) {
            long id = cursor.getLong(cursor.getColumnIndex("id"));
            String json = cursor.getString(cursor.getColumnIndex("json_value"));

            list.add(new CloudLogEntry(id, json));
        }
        cursor.close();

        return list;
    }

    /**
     * Same id-range delete as deleteWaypoints, applied to cloud log rows loaded by loadCloudLogs.
     */
    public synchronized void deleteCloudLogs(final List<CloudLogEntry> list) {
        if (list != null && !list.isEmpty()) {
            long beginId = list.get(0).getId();
            long endId = list.get(list.size() - 1).getId();

            this.database.delete("cloudLog", "id >= ? and id <= ?", new String[]{String.valueOf(beginId), String.valueOf(endId)});
        }
    }
    
    /**
     * 网络流量数据库操作
     */
    public synchronized long insertNetworkFlow(final String appKey, final String deviceId, final long trackId, final String category, final long flowSize, final String extra) {
        ContentValues values = new ContentValues();
        // ntrip_user_id is always written as 0; the caller cannot set it.
        values.put("ntrip_user_id", 0);
        values.put("appKey", appKey);
        values.put("device_id", deviceId);
        values.put("track_id", trackId);
        values.put("category", category);
        values.put("flow_size", flowSize);
        values.put("extra", extra);

        return this.database.insert("networkFlow", null, values);
    }
    
    public synchronized List<Long> loadTrackIds() {
        final List<Long> list = new ArrayList<>();

        // Returns one entry per distinct track_id in the table, in no stated order.
        final Cursor cursor = this.database.rawQuery("SELECT DISTINCT track_id FROM networkFlow",
                new String[]{});

        while (cursor.moveToNext()) {
            list.add(cursor.getLong(cursor.getColumnIndex("track_id")));
        }
        cursor.close();

        return list;
    }
    
    public synchronized long queryFlowSize(final long trackId, final String category) {
        long flowSize = 0;
        // An aggregate query yields one row even when nothing matches, so moveToNext succeeds;
        // with no matching rows the sum is NULL.
        Cursor cursor = this.database.rawQuery("SELECT sum(flow_size) as flow_sizes FROM networkFlow WHERE track_id = ? and category = ?",
                new String[]{String.valueOf(trackId), category});
        if (cursor.moveToNext()) {
            flowSize = cursor.getLong(cursor.getColumnIndex("flow_sizes"));
        }

        cursor.close();
        return flowSize;
    }

    public synchronized void deleteNetworkFlows(final long trackId) {
        // Removes every flow row of the track, whatever its category.
        this.database.delete("networkFlow", "track_id = ?", new String[]{String.valueOf(trackId)});
    }
}
