package com.qx.wz.pop.rpc.dto;

import java.io.Serializable;

/**
 * 设备网络流量
 */
public class NetworkFlow implements Serializable {
    private String appKey;
    private String deviceId;
    private long tid;
    private long createTime;
    private String category;
    private long flowSize;
    private String extras;

    public NetworkFlow() {
    }

    public NetworkFlow(String appKey, String deviceId, long tid, long createTime, String category, long flowSize, String extras) {
        this.appKey = appKey;
        this.deviceId = deviceId;
        this.tid = tid;
        this.createTime = createTime;
        this.category = category;
        this.flowSize = flowSize;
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

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public long getFlowSize() {
        return flowSize;
    }

    public void setFlowSize(long flowSize) {
        this.flowSize = flowSize;
    }

    public String getExtras() {
        return extras;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }
}
