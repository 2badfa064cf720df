package com.qx.wz.pop.rpc.dto;

import java.util.Objects;

/**
 * 在线配置参数的缓存key: deviceId, appKey, sdkType
 */
public class ServerConfigKey {
    private final String deviceId;
    private final String appKey;
    private final String sdkType;

    public ServerConfigKey(String deviceId, String appKey, String sdkType) {
        this.deviceId = deviceId;
        this.appKey = appKey;
        this.sdkType = sdkType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getSdkType() {
        return sdkType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ServerConfigKey)) {
            return false;
        }
        ServerConfigKey other = (ServerConfigKey) o;
        return Objects.equals(deviceId, other.deviceId) && Objects.equals(appKey, other.appKey)
                && Objects.equals(sdkType, other.sdkType);
    }

    @Override
    public int hashCode() {
        return Objects.hash(deviceId, appKey, sdkType);
    }
}
