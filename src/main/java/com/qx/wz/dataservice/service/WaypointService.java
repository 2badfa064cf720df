package com.qx.wz.dataservice.service;

import android.content.Context;

import com.cyrenex.android.common.beans.WzSdkType;
import com.qx.wz.dataservice.uploader.WaypointUploader;
import com.qx.wz.pop.rpc.dto.ServerConfig;

/**
 * Waypoint 数据服务业务对象
 */

public final class WaypointService extends BaseDataService {
    private Context context;
    private WaypointUploader uploader;
    private String appKey;

    public WaypointService(final Context context, final String appKey, final String appSecret, final long trackId,
                           final String deviceId, final WzSdkType sdkType) {
        super(context);

        this.context = context;
        this.appKey = appKey;

        if (this.uploader == null) {
            this.uploader = new WaypointUploader(this.context, this.appKey, appSecret, trackId, deviceId, sdkType);
        }
    }


    public WaypointService(final Context context, final String appKey, final String appSecret,
                           final long trackId, final String deviceId, final ServerConfig serverConfig) {
        super(context);

        this.context = context;
        this.appKey = appKey;

        if (this.uploader == null) {
            this.uploader = new WaypointUploader(this.context, this.appKey, appSecret, trackId, deviceId, serverConfig);
        }
    }
}
