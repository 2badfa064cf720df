/*
 * Reads server configuration for the algorithm side and parses the JSON string into
 * AlgServerConfig. Each lookup validates its arguments, then builds a ServerConfigKey in which
 * every part it was not given is the wildcard default. It fetches through the shared cache in
 * BaseServerConfigService, except getServerConfigWithoutCache, which always calls the server.
 * Fetch failures propagate as WzException.
 */
package com.qx.wz.pop.local;

import com.qx.wz.exception.WzException;
import com.alibaba.fastjson.JSON;
import com.qx.wz.pop.rpc.apiService.SdkService;
import com.qx.wz.pop.rpc.dto.AlgServerConfig;
import com.qx.wz.pop.rpc.dto.ServerConfigKey;
import com.qx.wz.pop.util.ApiCommonUtils;

public class AlgServerConfigService extends BaseServerConfigService {
    public AlgServerConfigService(SdkService sdkService) {
        mSdkService = sdkService;
    }

    @Override
    public AlgServerConfig getServerConfigByDeviceId(String deviceId)
            throws WzException {
        ApiCommonUtils.validateParams(deviceId, "deviceId");

        // Only deviceId varies here; appKey and sdkType are the wildcard, so the key is (deviceId,
        // *, *).
        String serverConfig = obtainServerConfigWithCache(new ServerConfigKey(deviceId, DEFAULT_APP_KEY,
                DEFAULT_SDK_TYPE));

        return convertString2ServerConfig(serverConfig);
    }

    @Override
    public AlgServerConfig getServerConfigByAppKey(String appKey)
            throws WzException {
        ApiCommonUtils.validateParams(appKey, "appKey");

        String serverConfig = obtainServerConfigWithCache(new ServerConfigKey(DEFAULT_DEVICE_ID, appKey,
                DEFAULT_SDK_TYPE));

        return convertString2ServerConfig(serverConfig);
    }

    @Override
    public AlgServerConfig getServerConfigBySdkType(String sdkType)
            throws WzException {
        ApiCommonUtils.validateParams(sdkType, "sdkType");

        String serverConfig = obtainServerConfigWithCache(new ServerConfigKey(DEFAULT_DEVICE_ID, DEFAULT_APP_KEY,
                sdkType));

        return convertString2ServerConfig(serverConfig);
    }

    @Override
    public AlgServerConfig getServerConfig(String deviceId, String appKey, String sdkType)
            throws WzException {
        ApiCommonUtils.validateParams(deviceId, "deviceId");
        ApiCommonUtils.validateParams(appKey, "appKey");
        ApiCommonUtils.validateParams(sdkType, "sdkType");

        String serverConfig = obtainServerConfigWithCache(new ServerConfigKey(deviceId, appKey,
                sdkType));

        return convertString2ServerConfig(serverConfig);
    }

    @Override
    public AlgServerConfig getServerConfigWithoutCache(String deviceId, String appKey, String sdkType)
            throws WzException {
        ApiCommonUtils.validateParams(deviceId, "deviceId");
        ApiCommonUtils.validateParams(appKey, "appKey");
        ApiCommonUtils.validateParams(sdkType, "sdkType");

        // This skips the cache lookup, but obtainServerConfig still stores the result, so the call
        // also refreshes the cached entry for later cached reads.
        String serverConfig = obtainServerConfig(new ServerConfigKey(deviceId, appKey,
                sdkType));

        return convertString2ServerConfig(serverConfig);
    }

    @Override
    public AlgServerConfig getDefaultServerConfig()
            throws WzException {
        // Uses the all-wildcard key (*, *, *), the same entry that getDefaultConfig in
        // ServerConfigService reads, because both use one static cache.
        String serverConfig = obtainServerConfigWithCache(new ServerConfigKey(DEFAULT_DEVICE_ID, DEFAULT_APP_KEY,
                DEFAULT_SDK_TYPE));

        return convertString2ServerConfig(serverConfig);
    }

    /**
     * A null or empty string gives a freshly constructed AlgServerConfig instead of a parse
     * result; otherwise fastjson maps the JSON fields onto the class.
     */
    private AlgServerConfig convertString2ServerConfig(String serverConfig) {
        AlgServerConfig algServerConfig = new AlgServerConfig();

        if (serverConfig == null || serverConfig.isEmpty()) {
            return algServerConfig;
        }

        return JSON.parseObject(serverConfig, AlgServerConfig.class);
    }
}
