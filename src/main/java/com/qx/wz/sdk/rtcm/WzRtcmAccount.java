/*
 * Mutable bean that pairs app and device identity with NTRIP login details and an expiry time. The
 * expiry goes in as a raw long but comes out as a string formatted by DateFormatUtil.
 */
package com.qx.wz.sdk.rtcm;

import com.qx.wz.util.internal.DateFormatUtil;

public class WzRtcmAccount {
    private String wzAppkey;
    private String wzDeviceID;
    private String wzDeviceType;
    private String wzServiceType;
    private String wzNtripUserName;
    private String wzNtripPassword;
    private long   expireTime;

    public String getWzAppkey() {
        return wzAppkey;
    }

    public void setWzAppkey(String wzAppkey) {
        this.wzAppkey = wzAppkey;
    }

    public String getWzDeviceID() {
        return wzDeviceID;
    }

    public void setWzDeviceID(String wzDeviceID) {
        this.wzDeviceID = wzDeviceID;
    }

    public String getWzDeviceType() {
        return wzDeviceType;
    }

    public void setWzDeviceType(String wzDeviceType) {
        this.wzDeviceType = wzDeviceType;
    }

    public String getWzServiceType() {
        return wzServiceType;
    }

    public void setWzServiceType(String wzServiceType) {
        this.wzServiceType = wzServiceType;
    }

    public String getWzNtripUserName() {
        return wzNtripUserName;
    }

    public void setWzNtripUserName(String wzNtripUserName) {
        this.wzNtripUserName = wzNtripUserName;
    }

    public String getWzNtripPassword() {
        return wzNtripPassword;
    }

    public void setWzNtripPassword(String wzNtripPassword) {
        this.wzNtripPassword = wzNtripPassword;
    }

    /**
     * The getter and setter types differ: the long set here is returned formatted, so the raw
     * value cannot be read back through the getter.
     */
    public String getExpireTime() {
        return DateFormatUtil.formatTime(expireTime);
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    /**
     * Prints the raw expireTime number, not the formatted form the getter returns, and shows every
     * field as stored.
     */
    @Override
    public String toString() {
        return "WzRtcmAccount{" +
                "wzAppkey='" + wzAppkey + '\'' +
                ", wzDeviceID='" + wzDeviceID + '\'' +
                ", wzDeviceType='" + wzDeviceType + '\'' +
                ", wzServiceType='" + wzServiceType + '\'' +
                ", wzNtripUserName='" + wzNtripUserName + '\'' +
                ", wzNtripPassword='" + wzNtripPassword + '\'' +
                ", expireTime=" + expireTime +
                '}';
    }
}
