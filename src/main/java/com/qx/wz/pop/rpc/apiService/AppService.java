package com.qx.wz.pop.rpc.apiService;

import com.cyrenex.android.net.annotation.API;
import com.cyrenex.android.net.annotation.APIParameter;
import com.qx.wz.pop.rpc.dto.SdkLogInfo;
import com.qx.wz.pop.rpc.result.AppVersionResult;
import com.qx.wz.pop.rpc.result.DownloadResult;
import com.qx.wz.pop.rpc.result.Result;

/**
 * 一机通App service
 */
public interface AppService {

    /**
     * 检查是否有新的版本是可用的
     *
     * @param versionCode release版本
     * @param versionName release版本名称
     * @param fileType    文件或者产品类型
     * @return 版本检查结果
     */
    @API(value = "file.common.getDownloadInfo")
    AppVersionResult checkAppVersion(@APIParameter("versionCode") String versionCode, @APIParameter("versionName") String versionName, @APIParameter("fileType") String fileType);

    /**
     * 获取app软件最新版本和下载地址
     *
     * @param versionCode 客户端当前版本code
     * @param versionName 客户端当前版本name
     * @param fileType    文件或者产品类型
     * @param channel     下载渠道
     * @return 下载新版本app信息
     */
    @API(value = "file.common.getDownloadInfoByChannel")
    DownloadResult getDownloadInfoByChannel(@APIParameter("versionCode") String versionCode, @APIParameter("versionName") String versionName, @APIParameter("fileType") String fileType, @APIParameter("channel") String channel);

    /**
     * app埋点信息发送接口
     */
    @API(value = "sdk.log.addSdkLogInfo")
    Result addAppLogInfo(@APIParameter("logInfo") SdkLogInfo logInfo);
}
