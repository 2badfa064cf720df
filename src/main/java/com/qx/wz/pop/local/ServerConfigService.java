/*
 * Reads server configuration as JSON strings through the shared cache of BaseServerConfigService.
 * The deprecated overrides parse the string into the fixed ServerConfig type, while the getConfig
 * methods parse it into any class the caller names. Every lookup first rejects missing arguments
 * through ApiCommonUtils.validateParams, then builds a ServerConfigKey in which each part not
 * supplied is the wildcard default. Both paths use the same static cache as
 * AlgServerConfigService, so equal keys return the same stored string whichever service asked
 * first.
 */
package com.qx.wz.pop.local;

import com.qx.wz.exception.WzException;
import com.alibaba.fastjson.JSON;
import com.qx.wz.pop.rpc.apiService.SdkService;
import com.qx.wz.pop.rpc.dto.ServerConfig;
import com.qx.wz.pop.rpc.dto.ServerConfigKey;
import com.qx.wz.pop.util.ApiCommonUtils;

public class ServerConfigService extends BaseServerConfigService {
    public ServerConfigService(SdkService sdkService) {
        mSdkService = sdkService;
    }

    @Deprecated
    @Override
    public ServerConfig getServerConfigByDeviceId(String deviceId)
            throws WzException {
        ApiCommonUtils.validateParams(deviceId, "deviceId");

        // The key is (deviceId, *, *); the same key in AlgServerConfigService hits the same cache
        // entry.
        String serverConfig = obtainServerConfigWithCache(new ServerConfigKey(deviceId, DEFAULT_APP_KEY,
                DEFAULT_SDK_TYPE));

        return convertString2ServerConfig(serverConfig);
    }

    @Deprecated
    @Override
    public ServerConfig getServerConfigByAppKey(String appKey)
            throws WzException {
        ApiCommonUtils.validateParams(appKey, "appKey");

        String serverConfig = obtainServerConfigWithCache(new ServerConfigKey(DEFAULT_DEVICE_ID, appKey,
                DEFAULT_SDK_TYPE));

        return convertString2ServerConfig(serverConfig);
    }

    @Deprecated
    @Override
    public ServerConfig getServerConfigBySdkType(String sdkType)
            throws WzException {
        ApiCommonUtils.validateParams(sdkType, "sdkType");

        String serverConfig = obtainServerConfigWithCache(new ServerConfigKey(DEFAULT_DEVICE_ID, DEFAULT_APP_KEY,
                sdkType));

        return convertString2ServerConfig(serverConfig);
    }

    @Deprecated
    @Override
    public ServerConfig getServerConfig(String deviceId, String appKey, String sdkType)
            throws WzException {
        ApiCommonUtils.validateParams(deviceId, "deviceId");
        ApiCommonUtils.validateParams(appKey, "appKey");
        ApiCommonUtils.validateParams(sdkType, "sdkType");

        String serverConfig = obtainServerConfigWithCache(new ServerConfigKey(deviceId, appKey,
                sdkType));

        return convertString2ServerConfig(serverConfig);
    }

    @Deprecated
    @Override
    public ServerConfig getServerConfigWithoutCache(String deviceId, String appKey, String sdkType)
            throws WzException {
        ApiCommonUtils.validateParams(deviceId, "deviceId");
        ApiCommonUtils.validateParams(appKey, "appKey");
        ApiCommonUtils.validateParams(sdkType, "sdkType");

        // This skips the cache lookup, but obtainServerConfig overwrites the stored entry, so
        // later cached reads see this fresh value.
        String serverConfig = obtainServerConfig(new ServerConfigKey(deviceId, appKey,
                sdkType));

        return convertString2ServerConfig(serverConfig);
    }

    @Deprecated
    @Override
    public ServerConfig getDefaultServerConfig()
            throws WzException {
        String serverConfig = obtainServerConfigWithCache(new ServerConfigKey(DEFAULT_DEVICE_ID, DEFAULT_APP_KEY,
                DEFAULT_SDK_TYPE));

        return convertString2ServerConfig(serverConfig);
    }

    @Deprecated
    private ServerConfig convertString2ServerConfig(String serverConfig) {
        // Empty input yields a default ServerConfig; otherwise fastjson maps the JSON fields onto
        // ServerConfig.
        if (serverConfig == null || serverConfig.isEmpty()) {
            return new ServerConfig();
        }

        return JSON.parseObject(serverConfig, ServerConfig.class);
    }

    /**
     * 获取默认参数,需要自行转换
     * @param serverConfigClass 配置解析的目标类型
     */
    public Object getDefaultConfig(Class<?> serverConfigClass) throws WzException {
        // Uses the all-wildcard key (*, *, *); the returned Object is an instance of
        // serverConfigClass, and the caller casts it.
        return getConfigFromService(new ServerConfigKey(DEFAULT_DEVICE_ID, DEFAULT_APP_KEY, DEFAULT_SDK_TYPE)
                , serverConfigClass);
    }

    /**
     * 按sdkType获取参数,需要自行转换
     * @param sdkType 当前系统使用的算法sdk类型
     * @param serverConfigClass 配置解析的目标类型
     */
    public Object getConfigBySdkType(String sdkType, Class<?> serverConfigClass) throws WzException {
        ApiCommonUtils.validateParams(sdkType, "sdkType");

        // Only the SDK type narrows the key, giving (*, *, sdkType).
        return getConfigFromService(new ServerConfigKey(DEFAULT_DEVICE_ID, DEFAULT_APP_KEY, sdkType)
                , serverConfigClass);
    }

    /**
     * 按appKey和sdkType获取参数,需要自行转换
     * @param appKey 当前系统使用的appKey
     * @param sdkType 当前系统使用的算法sdk类型
     * @param serverConfigClass 配置解析的目标类型
     */
    public Object getConfigByAppKeyAndSdkType(String appKey, String sdkType, Class<?> serverConfigClass)
            throws WzException {
        ApiCommonUtils.validateParams(appKey, "appKey");
        ApiCommonUtils.validateParams(sdkType, "sdkType");

        // The device id stays the wildcard, giving (*, appKey, sdkType); to target a device,
        // getConfigByAllConditions needs all three parts.
        return getConfigFromService(new ServerConfigKey(DEFAULT_DEVICE_ID, appKey, sdkType)
                , serverConfigClass);
    }

    /**
     * 按所有条件获取参数,需要自行转换
     * @param deviceId 当前系统使用的设备id
     * @param appKey 当前系统使用的appKey
     * @param sdkType 当前系统使用的算法sdk类型
     * @param serverConfigClass 配置解析的目标类型
     */
    public Object getConfigByAllConditions(String deviceId, String appKey, String sdkType, Class<?> serverConfigClass)
            throws WzException {
        ApiCommonUtils.validateParams(deviceId, "deviceId");
        ApiCommonUtils.validateParams(appKey, "appKey");
        ApiCommonUtils.validateParams(sdkType, "sdkType");

        // Each of the three parts must pass validation, and none falls back to the wildcard.
        return getConfigFromService(new ServerConfigKey(deviceId, appKey, sdkType)
                , serverConfigClass);
    }

    /**
     * 所有获取参数走这里
     * @param serverConfigKey serverConfigKey
     * @param serverConfigClass 配置解析的目标类型
     */
    private Object getConfigFromService(ServerConfigKey serverConfigKey, Class<?> serverConfigClass)
            throws WzException {
        // This string is never null or empty, because obtainServerConfig throws before caching or
        // returning such a value, so parsing never sees empty input; a fetch failure surfaces as
        // WzException with code 150.
        String serverConfigString = obtainServerConfigWithCache(serverConfigKey);
        return JSON.parseObject(serverConfigString, serverConfigClass);
    }
}
