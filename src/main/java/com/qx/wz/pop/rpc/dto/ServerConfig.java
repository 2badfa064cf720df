package com.qx.wz.pop.rpc.dto;

/**
 * rtcm sdk 在线配置参数
 */
public class ServerConfig extends BaseServerConfig {
    private long userSetGGATime;
    private long sendGGASendTime;
    private int cloudLogUploadLevel;
    private long uploadLogSecond;
    private long uploadLocationSecond;

    public long getUserSetGGATime() {
        return userSetGGATime;
    }

    public void setUserSetGGATime(long userSetGGATime) {
        this.userSetGGATime = userSetGGATime;
    }

    public long getSendGGASendTime() {
        return sendGGASendTime;
    }

    public void setSendGGASendTime(long sendGGASendTime) {
        this.sendGGASendTime = sendGGASendTime;
    }

    public int getCloudLogUploadLevel() {
        return cloudLogUploadLevel;
    }

    public void setCloudLogUploadLevel(int cloudLogUploadLevel) {
        this.cloudLogUploadLevel = cloudLogUploadLevel;
    }

    public long getUploadLogSecond() {
        return uploadLogSecond;
    }

    public void setUploadLogSecond(long uploadLogSecond) {
        this.uploadLogSecond = uploadLogSecond;
    }

    public long getUploadLocationSecond() {
        return uploadLocationSecond;
    }

    public void setUploadLocationSecond(long uploadLocationSecond) {
        this.uploadLocationSecond = uploadLocationSecond;
    }
}
