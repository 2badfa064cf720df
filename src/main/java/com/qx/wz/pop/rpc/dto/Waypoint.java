package com.qx.wz.pop.rpc.dto;

import java.io.Serializable;
import java.util.Map;

/**
 * 设备航点: 位置、时间与定位附加信息
 */
public class Waypoint implements Serializable {
    private String appKey;
    private String deviceId;
    private long tid;
    private long time;
    private double latitude;
    private double longitude;
    private Map<String, String> extras;

    public Waypoint() {
    }

    public Waypoint(String appKey, String deviceId, long tid, long time, double latitude, double longitude,
                    Map<String, String> extras) {
        this.appKey = appKey;
        this.deviceId = deviceId;
        this.tid = tid;
        this.time = time;
        this.latitude = latitude;
        this.longitude = longitude;
        this.extras = extras;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public long getTid() {
        return tid;
    }

    public void setTid(long tid) {
        this.tid = tid;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public Map<String, String> getExtras() {
        return extras;
    }

    public void setExtras(Map<String, String> extras) {
        this.extras = extras;
    }
}
