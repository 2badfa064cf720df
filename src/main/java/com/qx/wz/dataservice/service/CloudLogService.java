/*
 * Turns log messages into CloudLog records stamped with this service's app key, device id and
 * track id, serializes them with fastjson, and queues the JSON in the cloudLog table. Constructing
 * the service also builds a CloudLogUploader for the same identifiers. That uploader starts its
 * own background schedule, which later reads and sends the queued rows.
 */
package com.qx.wz.dataservice.service;

import android.content.Context;

import com.cyrenex.android.common.beans.WzSdkType;
import com.qx.wz.dataservice.uploader.CloudLogUploader;
import com.alibaba.fastjson.JSON;
import com.qx.wz.pop.rpc.dto.CloudLog;
import com.qx.wz.pop.rpc.dto.ServerConfig;

import java.util.Date;

/**
 * CloudLog 数据服务
 */

public final class CloudLogService extends BaseDataService {
    private Context context;
    private CloudLogUploader uploader;
    private String deviceId;
    private String appKey;
    private long trackId;

    public CloudLogService(final Context context, final String appKey, final String appSecret, final long trackId,
                           final String deviceId, final WzSdkType sdkType) {
        super(context);

        this.context = context;
        this.appKey = appKey;
        this.trackId = trackId;
        this.deviceId = deviceId;

        // Creating the uploader here starts its periodic upload thread; the service does not call
        // the uploader again.
        if (this.uploader == null) {
            this.uploader = new CloudLogUploader(this.context, this.appKey, appSecret, trackId, deviceId, sdkType);
        }
    }

    public CloudLogService(final Context context, final String appKey, final String appSecret, final long trackId,
                           final String deviceId, final ServerConfig serverConfig) {
        super(context);

        this.context = context;
        this.appKey = appKey;
        this.trackId = trackId;
        this.deviceId = deviceId;

        if (this.uploader == null) {
            this.uploader = new CloudLogUploader(this.context, this.appKey, appSecret, trackId, deviceId, serverConfig);
        }
    }

    /**
     * Stamps the record with the current wall-clock time in milliseconds.
     */
    public final void recordCloudLog(final String log, final String tag) {
        CloudLog cloudLog = new CloudLog(appKey, deviceId, trackId, new Date().getTime(), log,
                1, tag, null);

        this.cache.insertCloudLog(JSON.toJSONString(cloudLog));
    }

    /**
     * createTime must not be null; its millisecond value becomes the record time.
     */
    public final void recordCloudLog(final String log, final String tag, final Date createTime) {
        CloudLog cloudLog = new CloudLog(appKey, deviceId, trackId, createTime.getTime(), log,
                1, tag, null);

        this.cache.insertCloudLog(JSON.toJSONString(cloudLog));
    }
}
