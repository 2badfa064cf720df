package com.qx.wz.pop.rpc.dto;

import java.io.Serializable;

/**
 * 设备轨迹
 */
public class Track implements Serializable {
    private String appKey;
    private String deviceId;
    private long tid;
    private long createTime;
    private String sdkType;
    private String sdkVersion;
    private String osType;
    private String osVersion;
    private String model;
    private String extras;
    private String appInfo;

    public Track() {
    }

    public Track(String appKey, String deviceId, long tid, long createTime, String sdkType, String sdkVersion, String osType, String osVersion, String model, String extras, String appInfo) {
        this.appKey = appKey;
        this.deviceId = deviceId;
        this.tid = tid;
        this.createTime = createTime;
        this.sdkType = sdkType;
        this.sdkVersion = sdkVersion;
        this.osType = osType;
        this.osVersion = osVersion;
        this.model = model;
        this.extras = extras;
        this.appInfo = appInfo;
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

    public String getSdkType() {
        return sdkType;
    }

    public void setSdkType(String sdkType) {
        this.sdkType = sdkType;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public String getOsType() {
        return osType;
    }

    public void setOsType(String osType) {
        this.osType = osType;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getExtras() {
        return extras;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }

    public String getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(String appInfo) {
        this.appInfo = appInfo;
    }
}
