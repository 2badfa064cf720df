/*
 * Holds one waypoint row read from the database: its autoincrement id and its stored JSON text.
 */
package com.qx.wz.cache.entity;

/**
 * 位置信息数据库实体
 */

public final class WaypointEntry {
    private long id;
    private String json;

    public WaypointEntry() {
    }

    public WaypointEntry(long id, String json) {
        this.id = id;
        this.json = json;
    }

    public final long getId() {
        return id;
    }

    public final String getJson() {
        return json;
    }
}
