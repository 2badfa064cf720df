/*
 * Periodically sends queued cloud log rows to the server on a dedicated handler thread. Each run
 * reads up to batchSize of the oldest rows and keeps those whose track id equals this uploader's.
 * It uploads them in one call, then deletes the whole batch, and repeats until the table is empty.
 * The run reschedules itself after the upload-log period, and network changes seen by BaseUploader
 * start or cancel that schedule.
 */
package com.qx.wz.dataservice.uploader;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.cyrenex.android.common.beans.WzSdkType;
import com.cyrenex.android.common.eventbus.PopEventBus;
import com.cyrenex.android.common.util.Ulog;
import com.qx.wz.cache.entity.CloudLogEntry;
import com.qx.wz.exception.WzException;
import com.alibaba.fastjson.JSON;
import com.qx.wz.pop.rpc.dto.CloudLog;
import com.qx.wz.pop.rpc.dto.ServerConfig;
import com.qx.wz.pop.rpc.result.Result;
import com.qx.wz.pop.util.ApiResultUtil;
import com.qx.wz.util.internal.network.NetworkMonitor;

import java.util.ArrayList;
import java.util.List;

/**
 * 上传 CloudLog 数据
 */

public final class CloudLogUploader extends BaseUploader {
    private HandlerThread thread;
    private Handler handler;
    private CloudLogUploadTask uploadTask;
    /**
     * Number of rows read and deleted per round trip.
     */
    private int batchSize = 20;
    private long trackId;

    public CloudLogUploader(final Context context, final String appKey, final String appSecret, final long trackId,
                            final String deviceId, final WzSdkType sdkType) {
        super(context, appKey, appSecret, deviceId, sdkType.name());
        this.trackId = trackId;
        this.thread = new HandlerThread("WzCloudLogUploader");
        this.thread.start();
        this.handler = new Handler(this.thread.getLooper());
        this.uploadTask = new CloudLogUploadTask();
        // Without a network, the first run waits for onNetworkChanged to call startUploading.
        if (NetworkMonitor.getInstance().isNetworkAvailable()) {
            this.startUploading();
        }

    }

    public CloudLogUploader(final Context context, final String appKey, final String appSecret, final long trackId,
                            final String deviceId, final ServerConfig serverConfig) {
        super(context, appKey, appSecret, deviceId, serverConfig);
        this.trackId = trackId;
        this.thread = new HandlerThread("WzCloudLogUploader");
        this.thread.start();
        this.handler = new Handler(this.thread.getLooper());
        this.uploadTask = new CloudLogUploadTask();
        if (NetworkMonitor.getInstance().isNetworkAvailable()) {
            this.startUploading();
        }

    }

    final class CloudLogUploadTask implements Runnable {
        private CloudLogUploader owner;

        private CloudLogUploadTask() {
            this.owner = CloudLogUploader.this;
        }

        @Override
        public final void run() {
            // A track id of 0 skips uploading, but the task still reschedules below.
            if (0 != this.owner.trackId) {
                try {
                    List entries = this.owner.cache.loadCloudLogs(batchSize);

                    while (entries.size() > 0) {
                        List list = new ArrayList();

                        for (int i = 0; i < entries.size(); ++i) {
                            CloudLog cloudLog = JSON.parseObject(((CloudLogEntry) entries.get(i)).getJson(), CloudLog.class);
                            // Rows from other tracks are left out of the upload but are still
                            // deleted with the batch, so they are never sent.
                            if (this.owner.trackId == cloudLog.getTid()) {
                                list.add(cloudLog);
                            }
                        }

                        if (list.size() > 0) {
                            Result result = this.owner.shadowService.uploadCloudLogs(list);
                            Ulog.d("##", result.getCode() + "_" + result.getMessage());
                            // If the upload call or this check throws, the catch below skips the
                            // delete, so the batch stays queued and is retried on the next run.
                            ApiResultUtil.checkApiResult(result);
                        }

                        // Example: 45 queued rows are handled as batches of 20, 20 and 5; the next
                        // load then returns an empty list, which ends the loop.
                        this.owner.cache.deleteCloudLogs(entries);
                        entries = this.owner.cache.loadCloudLogs(batchSize);
                    }
                } catch (WzException e) {
                    PopEventBus.debug("report log to server failed. " + e.getCode() + "-" + e.getMessage());
                } catch (Exception e) {
                    PopEventBus.debug("report log to server failed.", e);
                }
            }

            // Removing first keeps at most one run pending; the 1000L factor turns seconds into
            // milliseconds using long arithmetic, so 60 becomes 60000.
            this.owner.handler.removeCallbacks(this.owner.uploadTask);
            this.owner.handler.postDelayed(this.owner.uploadTask, serverConfig.getUploadLogSecond() * 1000L);
        }
    }

    @Override
    protected final void startUploading() {
        // The task is null only while the constructor has not yet created it, which covers an
        // early network callback.
        if (this.uploadTask != null) {
            this.handler.removeCallbacks(this.uploadTask);
            this.handler.postDelayed(this.uploadTask, serverConfig.getUploadLogSecond() * 1000L);
        }

    }

    @Override
    protected final void stopUploading() {
        // The handler is null only during the same early window before the subclass constructor
        // has set it.
        if (this.handler != null) {
            this.handler.removeCallbacks(this.uploadTask);
        }

    }
}
