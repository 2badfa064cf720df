/*
 * Periodically reports accumulated network traffic for this uploader's track to the server on a
 * dedicated handler thread. Each run lists the distinct track ids in the networkFlow table. For
 * the matching track, it sums the stored byte counts for the categories IN_NTRIP, OUT_NTRIP, IN
 * and OUT, and turns each positive sum into one NetworkFlow record. The records go up in one call,
 * after which the rows of every listed track are deleted, so the sums restart from zero. The run
 * reschedules itself after the upload-log period, and network changes seen by BaseUploader start
 * or cancel the schedule.
 */
package com.qx.wz.dataservice.uploader;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.cyrenex.android.common.beans.WzSdkType;
import com.cyrenex.android.common.eventbus.PopEventBus;
import com.cyrenex.android.common.util.Ulog;
import com.qx.wz.dataservice.common.NetworkFlowType;
import com.qx.wz.exception.WzException;
import com.qx.wz.pop.rpc.dto.NetworkFlow;
import com.qx.wz.pop.rpc.dto.ServerConfig;
import com.qx.wz.pop.rpc.result.Result;
import com.qx.wz.pop.util.ApiResultUtil;
import com.qx.wz.util.internal.network.NetworkMonitor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 上传 NetworkFlow 数据
 */

public final class NetworkFlowUploader extends BaseUploader {
    private HandlerThread thread;
    private Handler handler;
    private NetworkFlowUploadTask uploadTask;
    /**
     * Static, so it is overwritten by each record built by any instance.
     */
    private static NetworkFlow lastFlow;
    private long trackId;
    private String deviceId;

    public NetworkFlowUploader(final Context context, final String appKey, final String appSecret, final long trackId,
                               final String deviceId, final WzSdkType sdkType) {
        super(context, appKey, appSecret, deviceId, sdkType.name());

        this.trackId = trackId;
        this.deviceId = deviceId;

        this.thread = new HandlerThread("WzNetworkFlowUploader");
        this.thread.start();
        this.handler = new Handler(this.thread.getLooper());
        this.uploadTask = new NetworkFlowUploadTask();
        // Without a network, the first run waits for onNetworkChanged to call startUploading.
        if (NetworkMonitor.getInstance().isNetworkAvailable()) {
            this.startUploading();
        }

    }

    public NetworkFlowUploader(final Context context, final String appKey, final String appSecret, final long trackId,
                               final String deviceId, final ServerConfig serverConfig) {
        super(context, appKey, appSecret, deviceId, serverConfig);

        this.trackId = trackId;
        this.deviceId = deviceId;

        this.thread = new HandlerThread("WzNetworkFlowUploader");
        this.thread.start();
        this.handler = new Handler(this.thread.getLooper());
        this.uploadTask = new NetworkFlowUploadTask();
        if (NetworkMonitor.getInstance().isNetworkAvailable()) {
            this.startUploading();
        }

    }

    @Override
    protected final void startUploading() {
        if (this.uploadTask != null) {
            this.handler.removeCallbacks(this.uploadTask);
            // The delay is the upload-log period in milliseconds; for example, 60 seconds gives
            // 60000.
            this.handler.postDelayed(this.uploadTask, serverConfig.getUploadLogSecond() * 1000L);
        }

    }

    @Override
    protected final void stopUploading() {
        if (this.handler != null) {
            this.handler.removeCallbacks(this.uploadTask);
        }

    }


    public final class NetworkFlowUploadTask implements Runnable {
        private NetworkFlowUploader owner;

        public NetworkFlowUploadTask() {
            this.owner = NetworkFlowUploader.this;
        }

        @Override
        public final void run() {
            // With a track id of 0, nothing is sent, but the task still reschedules below.
            if (0 != this.owner.trackId) {
                try {
                    List<Long> trackIds = this.owner.cache.loadTrackIds();

                    if (trackIds.size() > 0) {
                        List list = new ArrayList();

                        Iterator<Long> iterator = trackIds.iterator();

                        while (iterator.hasNext()) {
                            long trackId = iterator.next();
                            // Only this uploader's own track is summed; other track ids are read
                            // but not reported.
                            if (trackId == this.owner.trackId) {
                                long flowSize;
                                // One timestamp is shared by all four records built in this run.
                                long time = System.currentTimeMillis();

                                flowSize = this.owner.cache.queryFlowSize(trackId, NetworkFlowType.IN_NTRIP.name());
                                // Categories whose sum is not positive are skipped; for example,
                                // IN_NTRIP rows of 300 and 200 yield one record with a size of
                                // 500.
                                if (flowSize > 0L) {
                                    lastFlow = new NetworkFlow(this.owner.appKey, this.owner.deviceId, trackId, time, NetworkFlowType.IN_NTRIP.name(), flowSize, null);
                                    list.add(lastFlow);
                                }

                                flowSize = this.owner.cache.queryFlowSize(trackId, NetworkFlowType.OUT_NTRIP.name());
                                if (flowSize > 0L) {
                                    lastFlow = new NetworkFlow(this.owner.appKey, this.owner.deviceId, trackId, time, NetworkFlowType.OUT_NTRIP.name(), flowSize, null);
                                    list.add(lastFlow);
                                }

                                flowSize = this.owner.cache.queryFlowSize(trackId, NetworkFlowType.IN.name());
                                if (flowSize > 0L) {
                                    lastFlow = new NetworkFlow(this.owner.appKey, this.owner.deviceId, trackId, time, NetworkFlowType.IN.name(), flowSize, null);
                                    list.add(lastFlow);
                                }

                                flowSize = this.owner.cache.queryFlowSize(trackId, NetworkFlowType.OUT.name());
                                if (flowSize > 0L) {
                                    lastFlow = new NetworkFlow(this.owner.appKey, this.owner.deviceId, trackId, time, NetworkFlowType.OUT.name(), flowSize, null);
                                    list.add(lastFlow);
                                }
                            }
                        }

                        // When no positive sum was found, no call is made and the rows stay in the
                        // table.
                        if (list.size() > 0) {
                            Result result = this.owner.shadowService.uploadNetworkFlows(list);
                            Ulog.d("WzNetworkFlowUploader", result.getCode() + "_" + result.getMessage());
                            // If the upload call or this check throws, the catch below skips the
                            // deletes, so all rows remain and are summed again on the next run.
                            ApiResultUtil.checkApiResult(result);

                            // Deletes the rows of every listed track id, including tracks that
                            // were not part of the upload.
                            for (iterator = trackIds.iterator(); iterator.hasNext(); ) {
                                this.owner.cache.deleteNetworkFlows(iterator.next());
                            }
                        }
                    }
                } catch (WzException e) {
                    PopEventBus.debug("report log to server failed. " + e.getCode() + "-" + e.getMessage());
                } catch (Exception e) {
                    PopEventBus.debug("report device location to server failed.", e);
                }
            }

            // Removing first keeps at most one run pending; rescheduling happens after both
            // success and failure.
            this.owner.handler.removeCallbacks(this.owner.uploadTask);
            this.owner.handler.postDelayed(this.owner.uploadTask, serverConfig.getUploadLogSecond() * 1000L);
        }
    }
}
