/*
 * Holds the fetch-and-cache logic shared by the config services. A key of device id, app key and
 * SDK type is sent to SdkService, and a successful non-empty config string is stored in one static
 * synchronized map for later cached reads to return. The map is static, so every subclass and
 * instance sees the same entries for equal keys.
 */
package com.qx.wz.pop.local;

import android.text.TextUtils;

import com.qx.wz.exception.WzException;
import com.qx.wz.pop.common.ServerErrorCode;
import com.qx.wz.pop.rpc.apiService.SdkService;
import com.qx.wz.pop.rpc.dto.BaseServerConfig;
import com.qx.wz.pop.rpc.dto.ServerConfigKey;
import com.qx.wz.pop.rpc.result.SDKVersionResult;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseServerConfigService {
    // 业务服务接口
    public SdkService mSdkService;
    /**
     * Wildcard value used for any key part the caller does not specify.
     */
    private static String WILDCARD = "*";
    public static String DEFAULT_DEVICE_ID = WILDCARD;
    public static String DEFAULT_APP_KEY = WILDCARD;
    public static String DEFAULT_SDK_TYPE = WILDCARD;
    // <ServerConfigKey, serverConfig>
    private static Map<ServerConfigKey, String> serverConfigMap = Collections.synchronizedMap(new HashMap<>());

    public abstract BaseServerConfig getServerConfigByDeviceId(String deviceId) throws WzException;

    public abstract BaseServerConfig getServerConfigByAppKey(String appKey) throws WzException;

    public abstract BaseServerConfig getServerConfigBySdkType(String sdkType) throws WzException;

    public abstract BaseServerConfig getServerConfig(String deviceId, String appKey, String sdkType)
            throws WzException;

    public abstract BaseServerConfig getServerConfigWithoutCache(String deviceId, String appKey, String sdkType)
            throws WzException;

    public abstract BaseServerConfig getDefaultServerConfig()
            throws WzException;

    /**
     * A hit returns the stored string; a miss calls obtainServerConfig, which also stores the
     * result.
     */
    public String obtainServerConfigWithCache(ServerConfigKey serverConfigKey) throws WzException {
        String serverConfig = serverConfigMap.get(serverConfigKey);

        if (serverConfig == null) {
            serverConfig = obtainServerConfig(serverConfigKey);
        }

        return serverConfig;
    }

    public String obtainServerConfig(ServerConfigKey serverConfigKey) throws WzException {
        // The remote call takes sdkType, appKey and deviceId in that order, the reverse of the
        // ServerConfigKey constructor.
        SDKVersionResult sdkVersionResult = mSdkService.getServerConfig(serverConfigKey.getSdkType(),
                serverConfigKey.getAppKey(), serverConfigKey.getDeviceId());

        // A null result, any non-zero code or an empty config string each fail with code 150, and
        // nothing is cached then, so only non-empty strings ever enter the map.
        if (sdkVersionResult == null || sdkVersionResult.getCode() != 0 || TextUtils.isEmpty(
                sdkVersionResult.getServerConfig())) {
            throw new WzException(ServerErrorCode.FAIL_TO_GET_SERVER_CONFIG_ERROR.getCode(),
                    "Error happens to get server config.");
        }

        String serverConfig = sdkVersionResult.getServerConfig();
        serverConfigMap.put(serverConfigKey, sdkVersionResult.getServerConfig());

        return serverConfig;
    }
}
