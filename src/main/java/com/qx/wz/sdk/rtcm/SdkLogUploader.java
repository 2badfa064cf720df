/*
 * Builds SdkLogInfo records stamped with app, device and OS details and sends them to the app
 * service on a cached thread pool. addLog appends a record to a synchronized queue and submits
 * this same object as a task. Each run removes the oldest queued record and uploads it, so one
 * submission uploads one record, though uploads on different threads may finish in any order.
 * ntripCount is package-visible and is written into each record's extras.
 */
package com.qx.wz.sdk.rtcm;

import android.content.Context;
import android.os.Build;

import com.cyrenex.android.common.util.PublicLib;
import com.qx.wz.pop.PopApiServiceFactory;
import com.qx.wz.pop.rpc.common.Protocol;
import com.qx.wz.pop.rpc.dto.SdkLogInfo;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class SdkLogUploader implements Runnable {

    private ExecutorService executor;

    private String appKey;

    long ntripCount;

    long userId;

    private Context context;

    private List<SdkLogInfo> logQueue;

    private PopApiServiceFactory apiServiceFactory;

    public SdkLogUploader(String appKey, String appSecret, String deviceId, Context context) {
        this.context = context;
        this.appKey = appKey;
        this.ntripCount = 0;

        executor = Executors.newCachedThreadPool();
        logQueue = Collections.synchronizedList(new LinkedList<SdkLogInfo>());
        apiServiceFactory = PopApiServiceFactory.getInstance(Protocol.REST, appKey, appSecret, deviceId, context);
    }

    public final void addLog(String deviceId, String logType, String logContent, String extras) {
        SdkLogInfo logInfo = new SdkLogInfo();
        // The formatted date is read as one number, so a time of 14:05:09 makes the value end in
        // 140509; a formatting or parse error gives 0.
        logInfo.setLogTime(formatTimestamp("yyyyMMddHHmmss"));
        logInfo.setDeviceId(deviceId);
        logInfo.setAppKey(this.appKey);
        logInfo.setAppPackName(PublicLib.getAppPackageName(context));
        logInfo.setAppVersion(PublicLib.getVersionName(context));
        logInfo.setDeviceSysVersion("Android" + Build.VERSION.RELEASE);
        String model = Build.MODEL;
        logInfo.setModel(model == null ? "" : model);
        logInfo.setLogType(logType);
        logInfo.setLogContent(logContent);
        // 附加信息此处暂时添加了NTRIP 连接的次数
        logInfo.setExtras("ntrip=" + ntripCount + "," + "rtcm "+ extras);

        // add here and remove in run lock the same monitor, so a record is fully queued before any
        // task can take it.
        synchronized (logQueue) {
            logQueue.add(logInfo);
        }

        executor.execute(this);
    }

    @Override
    public final void run() {
        try {
            SdkLogInfo logInfo;
            synchronized (logQueue) {
                // Takes from the head while addLog appends at the tail, so records leave in
                // arrival order.
                logInfo = logQueue.remove(0);
            }

            if (logInfo != null) {
                // Any failure, network errors included, is dropped with no retry, and that record
                // is not queued again.
                apiServiceFactory.getAppService().addAppLogInfo(logInfo);
            }

        } catch (Exception e) {
        }
    }

    private static long formatTimestamp(String patten) {
        try {
            SimpleDateFormat formatter = new SimpleDateFormat(patten);
            // Parsing works because this pattern yields only digits; its 14 digits fit in a long.
            return Long.parseLong(formatter.format(new Date()));
        } catch (Exception e) {
            return 0;
        }
    }

}
