/*
 * Collects network traffic amounts into the networkFlow table, either through direct calls or
 * through FlowEvent messages on the shared event bus. Each row is tagged with this service's app
 * key and track id. The NetworkFlowUploader built in the constructor later sums these rows per
 * category and sends them.
 */
package com.qx.wz.dataservice.service;

import android.content.Context;

import com.cyrenex.android.common.beans.WzSdkType;
import com.cyrenex.android.common.eventbus.FlowEvent;
import com.cyrenex.android.common.eventbus.PopEventBus;
import com.qx.wz.dataservice.uploader.NetworkFlowUploader;
import org.greenrobot.eventbus.Subscribe;
import com.qx.wz.pop.rpc.dto.ServerConfig;

/**
 * NetworkFlow 数据服务
 */

public final class NetworkFlowService extends BaseDataService {
    private Context context;
    private NetworkFlowUploader uploader;
    private String deviceId;
    private String appKey;
    private long trackId;

    public NetworkFlowService(final Context context, final String appKey, final String appSecret, final long trackId,
                              final String deviceId, final WzSdkType sdkType) {
        super(context);

        this.context = context;
        this.appKey = appKey;
        this.trackId = trackId;
        this.deviceId = deviceId;

        // Registering here makes onEvent receive FlowEvent posts from this point on.
        PopEventBus.getDefault().register(this);

        if (this.uploader == null) {
            this.uploader = new NetworkFlowUploader(this.context, this.appKey, appSecret, trackId, deviceId, sdkType);
        }
    }

    public NetworkFlowService(final Context context, final String appKey, final String appSecret, final long trackId,
                              final String deviceId, final ServerConfig serverConfig) {
        super(context);

        this.context = context;
        this.appKey = appKey;
        this.trackId = trackId;
        this.deviceId = deviceId;

        PopEventBus.getDefault().register(this);

        if (this.uploader == null) {
            this.uploader = new NetworkFlowUploader(this.context, this.appKey, appSecret, trackId, deviceId, serverConfig);
        }
    }

    /**
     * Uses the deviceId argument rather than the one given to the constructor; appKey and trackId
     * come from the fields.
     */
    public final void recordNetworkFlow(final String deviceId, final String category, final long flowSize,
                                        final String extra) {
        this.cache.insertNetworkFlow(this.appKey, deviceId, this.trackId, category, flowSize, extra);
    }

    @Subscribe
    public final void onEvent(final FlowEvent e) {
        // event type 11 carries a network flow record
        if (e.getType() == 11) {
            // The event message becomes the category, and the extra value, turned to text and then
            // parsed, becomes the byte count; a non-numeric or null extra makes Long.valueOf
            // throw.
            this.cache.insertNetworkFlow(this.appKey, this.deviceId, this.trackId, e.getMessage(), Long.valueOf(e.getExtra() + ""), "");
        }
    }
}
