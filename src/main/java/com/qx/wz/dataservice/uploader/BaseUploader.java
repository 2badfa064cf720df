/*
 * Sets up what every uploader shares: a REST API factory and its shadow service for sending data,
 * the shared WzDatabase queue, and a network listener. The listener starts uploading when
 * connectivity returns and stops it when connectivity drops, through the startUploading and
 * stopUploading methods that subclasses supply. The server configuration is a static field shared
 * by all uploaders. It is fetched once from the server, falls back to a built-in default, or is
 * supplied by the caller.
 */
package com.qx.wz.dataservice.uploader;

import android.content.Context;

import com.qx.wz.cache.WzDatabase;
import com.qx.wz.exception.WzException;
import com.alibaba.fastjson.JSON;
import com.qx.wz.pop.PopApiServiceFactory;
import com.qx.wz.pop.rpc.apiService.ShadowService;
import com.qx.wz.pop.rpc.common.Protocol;
import com.qx.wz.pop.rpc.dto.ServerConfig;
import com.qx.wz.util.internal.network.NetworkChangeListener;
import com.qx.wz.util.internal.network.NetworkMonitor;

/**
 * 基础上传功能
 */

public abstract class BaseUploader implements NetworkChangeListener {
    private PopApiServiceFactory serviceFactory;
    public ShadowService shadowService;
    /**
     * Static, so one value serves every uploader instance; the ServerConfig constructor overwrites
     * it for all of them.
     */
    public static ServerConfig serverConfig;

    public String appKey;
    public WzDatabase cache;

    protected abstract void startUploading();

    protected abstract void stopUploading();

    public BaseUploader(final Context context, final String appKey, final String appSecret,
                        final String deviceId,
                        final String sdkType) {

        this.serviceFactory = PopApiServiceFactory.getInstance(Protocol.REST, appKey,
                appSecret, deviceId, context);
        this.shadowService = this.serviceFactory.getShadowService();
        this.appKey = appKey;

        this.cache = WzDatabase.getInstance(context);

        // Listener registration happens before the subclass constructor body runs, so a callback
        // may arrive before the subclass has created its handler and task.
        NetworkMonitor.init(context);
        NetworkMonitor.getInstance().addListener(this);

        // Only the first uploader built this way fetches the configuration; later ones reuse it.
        if (this.serverConfig == null) {
            try {
                this.serverConfig = (ServerConfig) this.serviceFactory.getServerConfigService()
                        .getConfigByAllConditions(deviceId, appKey, sdkType, ServerConfig.class);
            } catch (WzException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // If the fetch failed or returned null, a fixed default configuration is parsed from
            // this JSON so that serverConfig is set before any upload period is read.
            if (this.serverConfig == null) {
                String cfg = "{\"needUploadLocation\":true,\"needUploadLog\":true,\"quickUploadLocationSecond\":10,\"slowUploadLocationSecond\":30,\"uploadLocationSecond\":60,\"uploadLogLevel\":\"DEBUG\",\"uploadLogSecond\":60,\"quickUploadMinDistance\":50,\"slowUploadMinDistance\":100,\"waypointSendTime\":300,\"cloudLogSendTime\":300,\"networkFlowSendTime\":300,\"sendGGASendTime\":5,\"isUploadWaypoint\":true,\"locationUploadMinTime\":10,\"locationUploadMinDistance\":50,\"isUploadCloudLog\":true,\"isUploadNetworkFlow\":true,\"isUploadWarning\":true}";
                this.serverConfig = JSON.parseObject(cfg, ServerConfig.class);
            }
        }

    }

    public BaseUploader(final Context context, final String appKey, final String appSecret, final String deviceId,
                        final ServerConfig serverConfig) {

        this.serviceFactory = PopApiServiceFactory.getInstance(Protocol.REST, appKey,
                appSecret, deviceId, context);
        this.shadowService = this.serviceFactory.getShadowService();
        this.appKey = appKey;
        this.cache = WzDatabase.getInstance(context);

        NetworkMonitor.init(context);
        NetworkMonitor.getInstance().addListener(this);

        this.serverConfig = serverConfig;

    }

    @Override
    public final void onNetworkChanged(final boolean status) {
        if (status) {
            this.startUploading();
        } else {
            this.stopUploading();
        }

    }
}
