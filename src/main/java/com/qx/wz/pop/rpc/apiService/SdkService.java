package com.qx.wz.pop.rpc.apiService;

import com.cyrenex.android.net.annotation.API;
import com.cyrenex.android.net.annotation.APIParameter;
import com.qx.wz.pop.rpc.dto.CloudLog;
import com.qx.wz.pop.rpc.dto.NetworkFlow;
import com.qx.wz.pop.rpc.dto.SdkLogInfo;
import com.qx.wz.pop.rpc.dto.Track;
import com.qx.wz.pop.rpc.dto.Waypoint;
import com.qx.wz.pop.rpc.result.NtripAccountResult;
import com.qx.wz.pop.rpc.result.Result;
import com.qx.wz.pop.rpc.result.SDKVersionResult;
import com.qx.wz.pop.rpc.result.TerminalVersionResult;
import com.qx.wz.pop.rpc.result.TrackResult;
import com.qx.wz.pop.rpc.result.UserInfoResult;

import java.util.List;

/**
 * 一机通sdk service
 */
public interface SdkService {

    /**
     * 给用户在ntrip上建立一个账号
     *
     * @param popUserId    一机通生成的用户id
     * @param appId        一机通对应用户的appId
     * @param ntripUserType ntrip用户登陆的类型
     * @param macAddress   信号设备的唯一id（例如，对于使用信号接收机的用户，则是接收机的mac地址）
     * @return 返回账号id和密钥
     */
    @API(value = "popSdk.location.createUser")
    UserInfoResult createUser(@APIParameter(value = "popUserId") long popUserId, @APIParameter(value = "appId") long appId,
                              @APIParameter(value = "ntripUserType") int ntripUserType, @APIParameter(value = "macAddress") String macAddress);

    /**
     * 根据输入的deviceId和deviceType，获取到ntrip账号
     *
     * @param deviceId   设备id
     * @param deviceType 终端类型
     * @return 返回账号id和密钥
     */
    @API(value = "ntrip.sdk.acquireAccount")
    NtripAccountResult acquireAccount(@APIParameter(value = "deviceId") String deviceId, @APIParameter(value = "deviceType") String deviceType);


    /**
     * 根据输入的deviceId和deviceType，获取到DSK
     *
     * @param deviceId   设备id
     * @param deviceType 终端类型
     */
    @API(value = "qxwz.core.allocateDSK")
    NtripAccountResult acquireDsk(@APIParameter(value = "deviceId") String deviceId, @APIParameter(value = "deviceType") String deviceType);

    /**
     * 创建Track
     *
     * @param appKey     唯一识别码
     * @param ntripUserId ntrip账号
     */
    @API(value = "popSdk.location.createTrack")
    TrackResult createTrack(@APIParameter(value = "contextAppKey") String appKey, @APIParameter(value = "ntripUserId") long ntripUserId, @APIParameter(value = "track") Track track);

    /**
     * 批量创建Track
     *
     * @param appKey 唯一识别码
     */
    @API(value = "sdk.location.createTracks")
    TrackResult batchCreateTracks(@APIParameter(value = "contextAppKey") String appKey, @APIParameter(value = "trackList") List<Track> tracks);

    /**
     * 添加航点
     *
     * @param appKey     唯一识别码
     * @param ntripUserId ntrip账号
     */
    @API(value = "popSdk.location.addSDKWaypoints")
    Result addWaypoints(@APIParameter(value = "contextAppKey") String appKey, @APIParameter(value = "ntripUserId") long ntripUserId, @APIParameter(value = "trackId") long trackId, @APIParameter(value = "waypoints") Waypoint[] waypoints);

    /**
     * 添加CloudLog
     *
     * @param appKey     唯一识别码
     * @param ntripUserId ntrip账号
     */
    @API(value = "popSdk.location.addSDKCloudLog")
    Result addCloudLogs(@APIParameter(value = "contextAppKey") String appKey, @APIParameter(value = "ntripUserId") long ntripUserId, @APIParameter(value = "trackId") long trackId, @APIParameter(value = "cloudLogs") CloudLog[] cloudLogs);

    /**
     * 添加NetworkFlow
     *
     * @param appKey       唯一识别码
     * @param ntripUserId   ntrip账号
     */
    @API(value = "popSdk.location.addSDKNetworkFlow")
    Result addNetworkFlows(@APIParameter(value = "contextAppKey") String appKey, @APIParameter(value = "ntripUserId") long ntripUserId, @APIParameter(value = "trackId") long trackId, @APIParameter(value = "networkFlows") NetworkFlow[] networkFlows);


    /**
     * sdk 终端型号和版本
     *
     * @param terminalFlag 端的标识
     * @param modelVersion 版本号
     */
    @API(value = "sdk.core.checkTerminalVersion")
    TerminalVersionResult checkTerminalVersion(@APIParameter(value = "fileType") String terminalFlag, @APIParameter(value = "terminalVersion") String modelVersion);

    /**
     * sdk获取在线配置参数
     *
     * @param sdkType        sdk类型
     */
    @API(value = "sdk.core.getSdkServerConfig")
    SDKVersionResult getServerConfig(@APIParameter(value = "sdkType") String sdkType,@APIParameter(value = "contextAppKey") String contextAppKey,@APIParameter(value = "contextDeviceId") String contextDeviceId);

    /**
     * sdk 埋点
     */
    @API(value = "sdk.log.addSdkLogInfo")
    Result addSdkLogInfo(@APIParameter(value = "logInfo") SdkLogInfo logInfo);
}
