package com.qx.wz.pop.rpc.dto;

import java.io.Serializable;

/**
 * 设备云日志
 */
public class CloudLog implements Serializable {
    private String appKey;
    private String deviceId;
    private long tid;
    private long createTime;
    private String code;
    private int level;
    private String message;
    private String extras;

    public CloudLog() {
    }

    public CloudLog(String appKey, String deviceId, long tid, long createTime, String code, int level, String message, String extras) {
        this.appKey = appKey;
        this.deviceId = deviceId;
        this.tid = tid;
        this.createTime = createTime;
        this.code = code;
        this.level = level;
        this.message = message;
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

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getExtras() {
        return extras;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }
}
