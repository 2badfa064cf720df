/*
 * Periodically sends queued waypoint rows to the server on a dedicated handler thread. Each run
 * reads up to batchSize of the oldest rows, parses each JSON string back into a Waypoint, and
 * keeps those belonging to this uploader's track. It uploads them in one call, deletes the whole
 * batch, and repeats until the table is empty. The run reschedules itself after the
 * upload-location period, and network changes seen by BaseUploader start or cancel that schedule.
 */
package com.qx.wz.dataservice.uploader;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.cyrenex.android.common.beans.WzSdkType;
import com.cyrenex.android.common.eventbus.PopEventBus;
import com.cyrenex.android.common.util.Ulog;
import com.qx.wz.cache.entity.WaypointEntry;
import com.qx.wz.exception.WzException;
import com.alibaba.fastjson.JSON;
import com.qx.wz.pop.rpc.dto.ServerConfig;
import com.qx.wz.pop.rpc.dto.Waypoint;
import com.qx.wz.pop.rpc.result.Result;
import com.qx.wz.pop.util.ApiResultUtil;
import com.qx.wz.util.internal.network.NetworkMonitor;

import java.util.ArrayList;
import java.util.List;

/**
 * 上传 Waypoint 数据
 */

public final class WaypointUploader extends BaseUploader {
    private HandlerThread thread;
    private Handler handler;
    private WaypointUploadTask uploadTask;
    /**
     * Number of rows read and deleted per round trip.
     */
    private int batchSize = 20;
    private long trackId;

    public WaypointUploader(final Context context, final String appKey, final String appSecret,
                            final long trackId, final String deviceId, final WzSdkType sdkType) {
        super(context, appKey, appSecret, deviceId, sdkType.name());
        this.trackId = trackId;
        this.thread = new HandlerThread("WzLocationUploader");
        this.thread.start();
        this.handler = new Handler(this.thread.getLooper());
        this.uploadTask = new WaypointUploadTask();
        // Without a network, the first run waits for onNetworkChanged to call startUploading.
        if (NetworkMonitor.getInstance().isNetworkAvailable()) {
            this.startUploading();
        }

    }

    public WaypointUploader(final Context context, final String appKey, final String appSecret, final long trackId,
                            final String deviceId, final ServerConfig serverConfig) {
        super(context, appKey, appSecret, deviceId, serverConfig);
        this.trackId = trackId;
        this.thread = new HandlerThread("WzLocationUploader");
        this.thread.start();
        this.handler = new Handler(this.thread.getLooper());
        this.uploadTask = new WaypointUploadTask();
        if (NetworkMonitor.getInstance().isNetworkAvailable()) {
            this.startUploading();
        }

    }

    @Override
    protected final void startUploading() {
        if (this.uploadTask != null) {
            this.handler.removeCallbacks(this.uploadTask);
            // Removing first keeps a single run pending; seconds times 1000L gives the delay in
            // milliseconds, so 30 becomes 30000.
            this.handler.postDelayed(this.uploadTask, serverConfig.getUploadLocationSecond() * 1000L);
        }

    }

    @Override
    protected final void stopUploading() {
        // The handler is null only before the subclass constructor has set it, which covers an
        // early network callback.
        if (this.handler != null) {
            this.handler.removeCallbacks(this.uploadTask);
        }

    }


    public final class WaypointUploadTask implements Runnable {
        private WaypointUploader owner;

        public WaypointUploadTask() {
            this.owner = WaypointUploader.this;
        }

        @Override
        public final void run() {
            // A track id of 0 skips uploading, but the task still reschedules below.
            if (0 != this.owner.trackId) {
                try {
                    List entries = this.owner.cache.loadWaypoints(batchSize);

                    while (entries.size() > 0) {
                        List list = new ArrayList();

                        for (int i = 0; i < entries.size(); ++i) {
                            Waypoint deviceLocation = JSON.parseObject(((WaypointEntry) entries.get(i)).getJson(), Waypoint.class);
                            // Rows that parse to null or belong to another track are left out of
                            // the upload but are still deleted with the batch.
                            if (deviceLocation != null && deviceLocation.getTid() == this.owner.trackId) {
                                list.add(deviceLocation);
                            }
                        }

                        if (list.size() > 0) {
                            Result result = this.owner.shadowService.uploadWaypoints(list);

                            Ulog.d("WzLocationUploader", result.getCode() + "_" + result.getMessage());
                            // If the upload call or this check throws, the delete below is skipped
                            // and the batch is retried on the next run.
                            ApiResultUtil.checkApiResult(result);
                        }

                        // Example: 25 queued rows are processed as 20 and then 5; the third load
                        // returns an empty list, which ends the loop.
                        this.owner.cache.deleteWaypoints(entries);
                        entries = this.owner.cache.loadWaypoints(batchSize);
                    }
                } catch (WzException e) {
                    PopEventBus.debug("report log to server failed. " + e.getCode() + "-" + e.getMessage());
                } catch (Exception e) {
                    PopEventBus.debug("report device location to server failed.",
                            e);
                }
            }

            // Rescheduling happens after both success and failure, so the task keeps running until
            // stopUploading removes it.
            this.owner.handler.removeCallbacks(this.owner.uploadTask);
            this.owner.handler.postDelayed(this.owner.uploadTask, serverConfig.getUploadLocationSecond() * 1000L);
        }
    }
}
