/*
 * Turns each location fix into a Waypoint record carrying this service's app key, device id and
 * track id, serializes it with fastjson, and queues the JSON in the waypoint table. The
 * WaypointUploader built in the constructor runs on its own thread. It later uploads only the
 * queued waypoints whose track id matches.
 */
package com.qx.wz.dataservice.service;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.cyrenex.android.common.beans.WzOutLocation;
import com.cyrenex.android.common.beans.WzSdkType;
import com.qx.wz.dataservice.uploader.WaypointUploader;
import com.qx.wz.pop.rpc.dto.ServerConfig;
import com.qx.wz.pop.rpc.dto.Waypoint;

/**
 * Waypoint 数据服务业务对象
 */

public final class WaypointService extends BaseDataService {
    private Context context;
    private WaypointUploader uploader;
    private String appKey;
    private String deviceId;
    private long trackId;

    public WaypointService(final Context context, final String appKey, final String appSecret, final long trackId,
                           final String deviceId, final WzSdkType sdkType) {
        super(context);

        this.context = context;
        this.appKey = appKey;
        this.deviceId = deviceId;
        this.trackId = trackId;

        // Building the uploader starts its periodic upload schedule when the network is available.
        if (this.uploader == null) {
            this.uploader = new WaypointUploader(this.context, this.appKey, appSecret, trackId, deviceId, sdkType);
        }
    }


    public WaypointService(final Context context, final String appKey, final String appSecret,
                           final long trackId, final String deviceId, final ServerConfig serverConfig) {
        super(context);

        this.context = context;
        this.appKey = appKey;
        this.deviceId = deviceId;
        this.trackId = trackId;

        if (this.uploader == null) {
            this.uploader = new WaypointUploader(this.context, this.appKey, appSecret, trackId, deviceId, serverConfig);
        }
    }

    /**
     * Copies the fix time, latitude, longitude and extra map from the location; a null location
     * throws.
     */
    public final void recordWaypoint(final WzOutLocation location) {
        Waypoint waypoint = new Waypoint(appKey, deviceId, trackId, location.getTime(), location.getLatitude(),
                location.getLongitude(), location.getExtraMap());

        this.cache.insertWaypoint(JSON.toJSONString(waypoint));
    }
}
