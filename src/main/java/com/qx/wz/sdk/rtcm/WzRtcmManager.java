package com.qx.wz.sdk.rtcm;

import com.qx.wz.pop.rpc.dto.ServerConfig;

import java.util.Map;

/**
 * Obtained from WzRtcmFactory.getWzRtcmManager, which passes it the app key, secret, device id,
 * device type and setting.
 */
public interface WzRtcmManager {

    /**
     * 请求差分数据接口
     * 
     * @param listener 返回监听
     * @param lat      预设纬度
     * @param lon      预设经度
     * @param extras   想传递的其他参数
     * @throws Exception 异常
     */
    void requestRtcmUpdate(WzRtcmListener listener, double lat, double lon, Map<String, String> extras)
            throws Exception;

    /**
     * 移除差分数据接口监听
     * 
     * @param listener 不想接受返回的listener
     * @throws Exception 异常
     */
    void removeUpdate(WzRtcmListener listener) throws Exception;

    /**
     * 为接口开发者提供控制WzRtcmManager链接
     */
    void close();

    /**
     * 返回 当前的账号
     */
    WzRtcmAccount getRtcmAccount();

    /**
     * 发送gga 本人是NMEA格式
     */
    void sendGGA(String gga) throws Exception;

    /**
     * 设置服务配置
     */
    void setServerConfig(ServerConfig serverConfig);
}
