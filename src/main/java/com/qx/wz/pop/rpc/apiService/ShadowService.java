package com.qx.wz.pop.rpc.apiService;

import com.cyrenex.android.net.annotation.API;
import com.cyrenex.android.net.annotation.APIParameter;
import com.qx.wz.pop.rpc.dto.CloudLog;
import com.qx.wz.pop.rpc.dto.NetworkFlow;
import com.qx.wz.pop.rpc.dto.SdkLogInfo;
import com.qx.wz.pop.rpc.dto.Track;
import com.qx.wz.pop.rpc.dto.Waypoint;
import com.qx.wz.pop.rpc.result.Result;

import java.util.List;

/**
 * 一机通设备shadow信息service
 */
public interface ShadowService {
    /**
     * 创建一个设备轨迹
     *
     * @param track 设备轨迹
     */
    @API(value = "sdk.track.createTrack")
    Result uploadTrack(@APIParameter(value = "track") Track track);

    /**
     * 根据时间条件搜索轨迹
     *
     * @return 轨迹列表
     */
    @API(value = "sdk.track.queryTracks")
    Result queryTracks(@APIParameter(value = "deviceId") String deviceId, @APIParameter(value = "beginTime") long beginTime, @APIParameter(value = "endTime") long endTime, @APIParameter(value = "pageNum") int pageNum, @APIParameter(value = "pageSize") int pageSize);

    /**
     * 创建并上传设备logs
     *
     * @param cloudLogs 设备logs对象列表
     */
    @API(value = "sdk.cloudLog.createCloudLogs")
    Result uploadCloudLogs(@APIParameter(value = "cloudLogs") List<CloudLog> cloudLogs);


    /**
     * 根据设备ID和时间段查询logs
     */
    @API(value = "sdk.cloudLog.queryCloudLogs")
    Result queryCloudLogs(@APIParameter(value = "deviceId") String deviceId, @APIParameter(value = "beginTime") long beginTime, @APIParameter(value = "endTime") long endTime, @APIParameter(value = "pageNum") int pageNum, @APIParameter(value = "pageSize") int pageSize);

    /**
     * 创建并上传设备流量信息
     *
     * @param networkFlows 流量列表
     */
    @API(value = "sdk.networkFlow.createNetworkFlows")
    Result uploadNetworkFlows(@APIParameter(value = "networkFlows") List<NetworkFlow> networkFlows);

    /**
     * 根据设备Id和时间段查询流量信息
     */
    @API(value = "sdk.networkFlow.queryNetworkFlows")
    Result queryNetworkFlows(@APIParameter(value = "deviceId") String deviceId, @APIParameter(value = "beginTime") long beginTime, @APIParameter(value = "endTime") long endTime, @APIParameter(value = "pageNum") int pageNum, @APIParameter(value = "pageSize") int pageSize);

    /**
     * 创建并上传log信息
     */
    @API(value = "sdk.logInfo.createLogInfo")
    Result uploadLogInfo(@APIParameter(value = "logInfo") SdkLogInfo logInfo);

    /**
     * 根据设备Id和时间段查找log信息
     */
    @API(value = "sdk.LogInfo.queryLogInfos")
    Result queryLogInfos(@APIParameter(value = "deviceId") String deviceId, @APIParameter(value = "logType") String logType,
                         @APIParameter(value = "beginTime") long beginTime, @APIParameter(value = "endTime") long endTime, @APIParameter(value = "pageNum") int pageNum, @APIParameter(value = "pageSize") int pageSize);

    /**
     * 创建航点
     *
     * @param wayPoints 添加航点
     */
    @API(value = "sdk.waypoint.addWaypoints")
    Result uploadWaypoints(@APIParameter(value = "wayPoints") List<Waypoint> wayPoints);

    /**
     * 查询航点
     */
    @API(value = "sdk.waypoint.queryWayPoints")
    Result queryWaypoints(@APIParameter(value = "deviceId") String deviceId, @APIParameter(value = "beginTime") long beginTime, @APIParameter(value = "endTime") long endTime, @APIParameter(value = "pageNum") int pageNum, @APIParameter(value = "pageSize") int pageSize);

    /**
     * 获取设备最新的位置信息
     */
    @API(value = "sdk.waypoint.locate")
    Result locate(@APIParameter(value = "activeTime") int activeTime);

}
