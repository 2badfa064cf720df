/*
 * Holds one cloud log row read from the database: its autoincrement id and its stored JSON text.
 */
package com.qx.wz.cache.entity;

/**
 * 云日志数据库实体
 */

public final class CloudLogEntry {
    private long id;
    private String json;

    public CloudLogEntry() {
    }

    public CloudLogEntry(long id, String json) {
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
