/*
 * Runs a differential-correction (RTCM) session against an NTRIP caster on Android. The
 * constructor validates the caller's keys and the native signing library, builds the NTRIP
 * settings, starts a private handler thread and registers for network changes. requestRtcmUpdate
 * then schedules a request task on that thread one second later. sendGGA parses, throttles and
 * writes GGA sentences to the NTRIP client. onData hands correction packets back to listeners
 * through the handler, and close tears everything down on the same thread. The fields state,
 * listeners, ntripClient, ntripSetting, serverConfig and lastGgaTime are shared between caller
 * threads and the handler thread, so the calls must go constructor, then requestRtcmUpdate, then
 * sendGGA, and close last.
 */
package com.qx.wz.sdk.rtcm;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.cyrenex.android.common.beans.AppInfo;
import com.cyrenex.android.common.beans.WzOutLocation;
import com.cyrenex.android.common.beans.WzSdkType;
import com.cyrenex.android.common.util.ConditionsTrueDo;
import com.cyrenex.android.common.util.NmeaLocationConversion;
import com.cyrenex.android.common.util.ObjectPool;
import com.cyrenex.android.common.util.PublicLib;
import com.cyrenex.android.common.util.Ulog;
import com.cyrenex.android.net.WzSdkSwitcher;
import com.qx.wz.dataservice.common.CloudLogCode;
import com.qx.wz.dataservice.common.NetworkFlowType;
import com.qx.wz.dataservice.dataManager.ChipDiffDataManager;
import com.qx.wz.exception.WzException;
import com.alibaba.fastjson.JSON;
import com.qx.wz.ntrip.NtripClient;
import com.qx.wz.ntrip.NtripListener;
import com.qx.wz.ntrip.NtripPacket;
import com.qx.wz.ntrip.WzNtripSetting;
import com.qx.wz.pop.PopApiServiceFactory;
import com.qx.wz.pop.common.ServerErrorCode;
import com.qx.wz.pop.rpc.apiService.ShadowService;
import com.qx.wz.pop.rpc.common.Protocol;
import com.qx.wz.pop.rpc.dto.NtripAccount;
import com.qx.wz.pop.rpc.dto.ServerConfig;
import com.qx.wz.pop.rpc.dto.Track;
import com.qx.wz.pop.rpc.result.NtripAccountResult;
import com.qx.wz.pop.rpc.result.Result;
import com.qx.wz.util.WzUtils;
import com.qx.wz.util.internal.CommonUtils;
import com.qx.wz.util.internal.network.NetworkChangeListener;
import com.qx.wz.util.internal.network.NetworkMonitor;
import com.qx.wz.wznativeglue.WzNativeGlueUtil;

import net.sf.marineapi.nmea.parser.SentenceFactory;
import net.sf.marineapi.nmea.sentence.GGASentence;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * One object serves as the conditions checker's listener, the network monitor's listener and the
 * NTRIP client's listener, so callbacks from all three land on the same shared fields below.
 */
public final class WzRtcmManagerImpl implements ConditionsTrueDo.ConditionsTrueListener, NetworkChangeListener, NtripListener, WzRtcmManager {
    private static final String TAG = "RtcmManager";
    /**
     * Reported in the NTRIP setting's SDK version and client info, and in the track uploaded by
     * uploadTrack.
     */
    private static final String SDK_VERSION = "2.1.7";
    /**
     * Used in the service-info string for every setting, and as the mount point only when the
     * constructor builds its own setting.
     */
    private static final String NTRIP_MOUNT_POINT = "RTCM32_RTD_15";
    /**
     * Requested format, applied only to a setting the constructor builds itself.
     */
    private static final String NTRIP_REQUEST_DATA = "RTCM3";
    /**
     * RTCM 初始化状态
     */
    private static final int STATUS_INITIALIZED = 1;
    /**
     * 请求差分状态
     */
    private static final int STATUS_REQUESTED = 2;
    /**
     * 发送 GGA 状态
     */
    private static final int STATUS_SEND_GGA = 3;
    /**
     * 关闭 RTCM 状态
     */
    private static final int STATUS_CLOSED = 5;
    /**
     * 当前状态
     */
    volatile int state = 0;
    /**
     * 记录用户设置的 CORS 服务器信息的参数
     */
    WzNtripSetting ntripSetting;
    /**
     * Holds the application context rather than the caller's context, so the manager does not keep
     * an activity or service reference alive.
     */
    Context context;
    /**
     * rtcm 业务请求序列记录
     */
    long trackId;
    /**
     * Owns the looper that handler runs on; it is started in the constructor, and close quits its
     * looper.
     */
    private HandlerThread handlerThread;
    /**
     * 回调 handler
     */
    Handler handler;
    String appKey;
    String appSecret;
    /**
     * Stored trimmed; the trimmed value goes into the NTRIP device info and into every server call
     * and log record.
     */
    String deviceId;
    String deviceType;
    /**
     * The set is copy-on-write so that notifyStatus and handleMessage can iterate it while other
     * threads add or remove listeners. close sets it to null, which notifyStatus, removeUpdate and
     * handleMessage check for, and requestRtcmUpdate recreates it.
     */
    Set<WzRtcmListener> listeners = new CopyOnWriteArraySet<>();
    /**
     * The listener from the most recent requestRtcmUpdate call; onNetworkChanged reuses it to
     * repeat the request after the network comes back.
     */
    private WzRtcmListener listener;
    /**
     * 用户 rtcm 网管凭证
     */
    private WzRtcmAccount rtcmAccount;
    /**
     * 设备最近一次发送到 cors 的位置的时间
     */
    private volatile long lastGgaTime = 0;
    /**
     * GGA 发送到服务器的最近一次系统时间
     */
    private long lastGgaSendTime = 0;
    /**
     * 定位超时时间, 秒
     */
    long timeoutSeconds = 25000L;
    /**
     * latitude and longitude come from the last requestRtcmUpdate call; startNtripClient passes
     * them to the new NtripClient and onNetworkChanged replays them.
     */
    double latitude;
    double longitude;
    /**
     * 客户传入的额外参数
     */
    private Map<String, String> extras;
    /**
     * 网络恢复后重新请求差分标志
     */
    boolean needReconnect;
    /**
     * 网络改变检测助手
     */
    NetworkMonitor networkManager;
    /**
     * Used only by uploadTrack.
     */
    private ShadowService shadowService;
    /**
     * 服务器参数
     */
    ServerConfig serverConfig;
    boolean active = false;
    /**
     * 条件检测工具
     */
    ConditionsTrueDo<RtcmRequest> conditionsChecker;
    /**
     * Built once in the constructor from the app key, secret and device id; it supplies the SDK
     * service used for accounts, the server-config service and the shadow service.
     */
    private PopApiServiceFactory apiServiceFactory;
    /**
     * ntrip 接收数据助手
     */
    NtripClient ntripClient;
    /**
     * Set only after the server answers a track upload with code 0, so a failed or thrown upload
     * is tried again on the next uploadTrack call.
     */
    private boolean trackUploaded;
    /**
     * Holds the NTRIP client's isSent result after the last write. While it is true, sendGGA
     * applies its time throttle; while it is false, every valid sentence is written.
     */
    private boolean ggaAccepted;
    /**
     * rtcm 服务已关闭标志
     */
    private boolean rtcmClosed = true;
    /**
     * True when serverConfig came from the built-in defaults, which makes loadServerConfig ask the
     * server again instead of returning early.
     */
    private boolean defaultConfigUsed;
    /**
     * 日志上传助手
     */
    SdkLogUploader cloudUploader;
    /**
     * Receives parsed locations, network-flow counts and cloud-log records from this class; close
     * shuts it down.
     */
    ChipDiffDataManager chipDiffDataManager;
    /**
     * RtcmRequest objects delivered through getParam are returned here by handleMessage once they
     * have been logged.
     */
    private ObjectPool<RtcmRequest> requestPool;

    /**
     * Every argument and the native library are checked before any field, thread or listener is
     * set up, so a failure throws WzException and leaves nothing running. The listener set is
     * still empty at this point, so only the exception carries the error to the caller.
     */
    public WzRtcmManagerImpl(final Context context, final String appKey, final String appSecret, final String deviceId,
                             final String deviceType, final WzNtripSetting ntripSetting) throws WzException {
        if(TextUtils.isEmpty(appKey)) {
            reportAndThrow(WzRtcmCode.QXWZ_STATUS_NULL_APP_KEY.getCode(), WzRtcmCode.QXWZ_STATUS_NULL_APP_KEY.getMessage());
        }
        if(TextUtils.isEmpty(appSecret)) {
            reportAndThrow(WzRtcmCode.QXWZ_STATUS_NULL_APP_SECRET.getCode(), WzRtcmCode.QXWZ_STATUS_NULL_APP_SECRET.getMessage());
        }
        if(TextUtils.isEmpty(deviceId)) {
            reportAndThrow(WzRtcmCode.QXWZ_STATUS_NULL_DEVICE_ID.getCode(), WzRtcmCode.QXWZ_STATUS_NULL_DEVICE_ID.getMessage());
        }
        if(TextUtils.isEmpty(deviceType)) {
            reportAndThrow(WzRtcmCode.QXWZ_STATUS_NULL_DEVICE_TYPE.getCode(), WzRtcmCode.QXWZ_STATUS_NULL_DEVICE_TYPE.getMessage());
        }
        // The native library must both report a version and confirm that it loaded, because
        // acquireNtripAccount signs the account with it.
        if(TextUtils.isEmpty(getSoVersion()) || !isNativeLibLoaded()) {
            reportAndThrow(WzRtcmCode.QXWZ_STATUS_SO_LOADED_FAILURE.getCode(), WzRtcmCode.QXWZ_STATUS_SO_LOADED_FAILURE.getMessage());
        }

        // When the switcher's config type is 1, the default host is replaced here, before the port
        // is read below.
        if(WzSdkSwitcher.getInstance().getConfigType() == 1) {
            WzSdkSwitcher.getInstance().setDefault_host("rtd.ntrip.example");
        }
        requestPool = new ObjectPool<>();
        cloudUploader = new SdkLogUploader(appKey, appSecret, deviceId, context);
        // The manager counts as initialized and open from here on; requestRtcmUpdate rejects calls
        // when state is not positive or rtcmClosed is true.
        state = STATUS_INITIALIZED;
        rtcmClosed = false;
        conditionsChecker = new ConditionsTrueDo<>(this);
        this.context = context.getApplicationContext();
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.deviceId = deviceId.trim();
        this.deviceType = deviceType.trim();
        // One track id per manager instance, sent with the track in uploadTrack.
        this.trackId = CommonUtils.generateTrackId();

        int port = WzSdkSwitcher.getInstance().getDefault_port();

        // A caller-supplied setting is kept, but its SDK, service, device and client info are
        // overwritten. Without one, a new setting also gets the fixed mount point and the RTCM3
        // format. For example, deviceId " abc " and deviceType "phone" give the device info
        // "abc|phone", because both values were trimmed above.
        if(ntripSetting != null) {
            this.ntripSetting = ntripSetting;
            this.ntripSetting.setSdkType(WzSdkType.ANDROID_RTCM_SDK.name());
            this.ntripSetting.setSdkVersion(SDK_VERSION);
            // The service info has the form gnss|1.0.0|port|mount point, where the port is the
            // switcher's default port read above.
            this.ntripSetting.setServiceInfo("gnss|1.0.0|" + port + "|" + NTRIP_MOUNT_POINT);
            this.ntripSetting.setDeviceInfo(this.deviceId + "|" + this.deviceType);
            this.ntripSetting.setClientInfo("Android_rtcm_Client|" + SDK_VERSION);
        } else {
            this.ntripSetting = new WzNtripSetting.Builder()
                    .withSdkType(WzSdkType.ANDROID_RTCM_SDK.name())
                    .withSdkVersion(SDK_VERSION)
                    .withServiceInfo("gnss|1.0.0|" + port + "|" + NTRIP_MOUNT_POINT)
                    .withDeviceInfo(this.deviceId + "|" + this.deviceType)
                    .withClientInfo("Android_rtcm_Client|" + SDK_VERSION)
                    .withMountPoint(NTRIP_MOUNT_POINT)
                    .withFormat(NTRIP_REQUEST_DATA)
                    .build();
        }
        // The thread is named after the app's package and must be started before its looper can be
        // taken for the handler.
        handlerThread = new HandlerThread(context.getPackageName());
        handlerThread.start();
        // All messages posted by this class, the delayed request task and the close task run on
        // this one looper thread, one at a time and in queue order.
        handler = new RtcmHandler(this, handlerThread.getLooper());
        // The monitor is initialized before its singleton is fetched; from then on, connectivity
        // changes call onNetworkChanged.
        NetworkMonitor.init(context);
        networkManager = NetworkMonitor.getInstance();
        networkManager.addListener(this);
        apiServiceFactory = PopApiServiceFactory.getInstance(Protocol.REST, this.appKey, this.appSecret, this.deviceId, context);
        shadowService = apiServiceFactory.getShadowService();
        chipDiffDataManager = ChipDiffDataManager.getInstance();

    }

    /**
     * 设置服务器配置
     *
     * @param serverConfig 服务器配置
     */
    @Override
    public final void setServerConfig(final ServerConfig serverConfig) {
        // Replaces the config without touching defaultConfigUsed. If defaultConfigUsed is already
        // true, a later loadServerConfig call can still overwrite the config set here.
        this.serverConfig = serverConfig;
    }


    /**
     * The listener is registered before the state checks. Even a rejected call therefore leaves it
     * in the set, and it receives the failure status from reportAndThrow before the exception is
     * thrown.
     */
    @Override
    public final void requestRtcmUpdate(final WzRtcmListener listener, final double latitude, final double longitude,
                                        final Map<String, String> extras) throws Exception {
        if(listener == null) {
            reportAndThrow(WzRtcmCode.QXWZ_STATUS_ILLEGAL_RTCM_LISTENER.getCode(), WzRtcmCode.QXWZ_STATUS_ILLEGAL_RTCM_LISTENER.getMessage());
        }
        this.listener = listener;
        // After close has nulled the set, a new set is created so the listener can still be
        // stored.
        if(listeners == null) {
            listeners = new CopyOnWriteArraySet<>();
        }
        listeners.add(this.listener);
        if(state <= 0) {
            reportAndThrow(WzRtcmCode.QXWZ_STATUS_RTCM_INITIAL_FAILURE.getCode(), WzRtcmCode.QXWZ_STATUS_RTCM_INITIAL_FAILURE.getMessage());
        }
        if(state == STATUS_CLOSED || rtcmClosed) {
            reportAndThrow(WzRtcmCode.QXWZ_STATUS_RTCM_ALREADY_CLOSE.getCode(),
                    WzRtcmCode.QXWZ_STATUS_RTCM_ALREADY_CLOSE.getMessage());
        }
        try {
            // state is raised before the task is posted, so sendGGA passes its state check as soon
            // as this method returns, even though the request itself runs one second later on the
            // handler thread.
            state = STATUS_REQUESTED;
            this.extras = extras;
            this.latitude = latitude;
            this.longitude = longitude;
            // An exception from posting is only printed, not thrown to the caller.
            handler.postDelayed(new RtcmRequestTask(this), 1000L);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires requestRtcmUpdate to have been called first (state at least STATUS_REQUESTED);
     * otherwise listeners are notified and a WzException is thrown.
     */
    @Override
    public final void sendGGA(final String gga) throws Exception {
        if(state < STATUS_REQUESTED) {
            reportAndThrow(WzRtcmCode.QXWZ_STATUS_RTCM_INITIAL_FAILURE.getCode(), WzRtcmCode.QXWZ_STATUS_RTCM_INITIAL_FAILURE.getMessage());
        }
        // An empty sentence only triggers a status to listeners and does not return; the parse
        // below decides whether the sentence is used.
        if(TextUtils.isEmpty(gga)) {
            notifyStatus(WzRtcmCode.QXWZ_STATUS_ILLEGAL_GGA.getCode(), WzRtcmCode.QXWZ_STATUS_ILLEGAL_GGA.getMessage());
        }
        GGASentence ggaParser;
        try {
            // Input that is not a GGA sentence, or that has no readable position, fails the cast
            // or getPosition and is dropped with a log line. lastGgaTime therefore moves only for
            // parsable positions.
            ggaParser = (GGASentence) SentenceFactory.getInstance().createParser(gga);
            ggaParser.getPosition();
        } catch (Exception e) {
            Log.e(TAG, "gga is invalid:" + e.getMessage());
            return;

        }

        // lastGgaTime is updated before the throttle check, so onData's freshness window restarts
        // with every valid sentence, including sentences that are not written to the caster.
        long now = System.currentTimeMillis();
        lastGgaTime = now;
        // For example, with the built-in default sendGGASendTime of 60, a sentence accepted at
        // time t makes every sentence before t + 60000 ms return here. Those sentences are neither
        // written nor saved as locations.
        if(ggaAccepted && (now - lastGgaSendTime < serverConfig.getSendGGASendTime() * 1000L)) {
            return;
        }
        // state and the cloud-log record change only for sentences that pass the throttle.
        state = STATUS_SEND_GGA;
        onStatus(CloudLogCode.RTCM_SENDGGA.getCode(), null);
        lastGgaSendTime = now;
        // Reads the field once into a local, because close can set it to null on the handler
        // thread between the null check and the write.
        NtripClient ntripClient = this.ntripClient;
        if(ntripClient != null) {
            ntripClient.writeLine(gga.trim());
            ggaAccepted = ntripClient.isSent();
        }

        // The location uses the GGA latitude and longitude, but the device's current clock time,
        // not the time carried in the sentence.
        Location location = new Location("GGA");
        location.setLatitude(ggaParser.getPosition().getLatitude());
        location.setLongitude(ggaParser.getPosition().getLongitude());
        location.setTime(now);
        try {

            WzOutLocation wzOutLocation = new WzOutLocation(location);
            // Makes sure a map exists before any extra key is stored.
            if(wzOutLocation.getExtraMap() == null) {
                wzOutLocation.setExtraMap(new HashMap<String, String>());
            }
            // Each optional GGA field is read in its own try block, so a missing or unparsable
            // field drops only its own key and leaves the others in place.
            try {
                wzOutLocation.getExtraMap().put(WzOutLocation.FIX_QUALITY,
                        String.valueOf(ggaParser.getFixQuality().toInt()));
            } catch (Exception e) {
            }
            try {
                wzOutLocation.getExtraMap().put(WzOutLocation.SATELLITES_IN_USE, String.valueOf(ggaParser.getSatelliteCount()));
            } catch (Exception e) {
            }
            try {
                wzOutLocation.getExtraMap().put(WzOutLocation.HORIZONTAL_DILUTION, String.valueOf(ggaParser.getHorizontalDOP()));
            } catch (Exception e) {
            }
            try {
                wzOutLocation.getExtraMap().put(WzOutLocation.DGPS_AGE, String.valueOf(ggaParser.getDgpsAge()));
            } catch (Exception e) {
            }
            try {
                // The quality flag holds the same fix-quality integer as the fix-quality key
                // above.
                wzOutLocation.getExtraMap().put(WzOutLocation.QUALITY_FLAG, String.valueOf(ggaParser.getFixQuality().toInt()));
            } catch (Exception e) {
            }
            // The keys that a GGA sentence cannot supply are filled with fixed placeholder values.
            wzOutLocation.getExtraMap().put(WzOutLocation.BEIDOU_IN_USE, "");
            wzOutLocation.getExtraMap().put(WzOutLocation.CN0_GREAT_THAN_40, "");
            wzOutLocation.getExtraMap().put(WzOutLocation.ERROR_FLAG, "00");
            wzOutLocation.getExtraMap().put(WzOutLocation.GNSS_CPU, "");
            wzOutLocation.getExtraMap().put(WzOutLocation.INS_CPU, "");
            wzOutLocation.getExtraMap().put(WzOutLocation.LIVE_COUNT, "");
            wzOutLocation.getExtraMap().put(WzOutLocation.ACCURACY_RANGE, "");
            wzOutLocation.setTech(5);

            // Message code 5 is handled in handleMessage, which passes the location to
            // chipDiffDataManager on the handler thread.
            if(handler != null) {
                Message message = Message.obtain();
                message.what = 5;
                message.obj = wzOutLocation;
                handler.sendMessage(message);
            }
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Removing a listener that was never registered does nothing, and so does calling this after
     * close has nulled the set.
     */
    @Override
    public final void removeUpdate(final WzRtcmListener listener) {
        try {
            if(listeners != null && !listeners.isEmpty()) {
                listeners.remove(listener);
            }
        } catch (final Exception e) {

        }
    }

    /**
     * Creates the account lazily and refreshes the app key, device id and type on every call. The
     * NTRIP user name, password and expiry are set only by a successful acquireNtripAccount, so
     * they stay unset until a credential has been fetched.
     */
    @Override
    public final WzRtcmAccount getRtcmAccount() {
        if(rtcmAccount == null) {
            rtcmAccount = new WzRtcmAccount();
        }
        rtcmAccount.setWzAppkey(appKey);
        rtcmAccount.setWzDeviceID(deviceId);
        rtcmAccount.setWzDeviceType(deviceType);
        return rtcmAccount;
    }

    /**
     * Teardown is posted to the front of the handler queue, so it runs before any snippets and
     * locations already queued. The method returns before the work is done, and rtcmClosed becomes
     * true only once the task has run.
     */
    @Override
    public final void close() {
        handler.postAtFrontOfQueue(new Runnable() {
            @Override
            public final void run() {
                try {
                    active = false;
                    // The conditions checker is switched off before the NTRIP client stops.
                    conditionsChecker.setFlag(false);
                    state = STATUS_CLOSED;
                    if(ntripClient != null) {
                        ntripClient.stop();
                    }
                    ntripClient = null;
                    needReconnect = false;
                    listeners = null;
                    // Drops every pending message and the delayed RtcmRequestTask, so nothing
                    // queued earlier runs after teardown.
                    handler.removeCallbacksAndMessages(null);
                    networkManager.removeListener(WzRtcmManagerImpl.this);
                    if(chipDiffDataManager != null) {
                        chipDiffDataManager.closeDataManager();
                    }
                    // Quitting the looper ends the handler thread, so any message posted to
                    // handler afterwards is never processed.
                    handler.getLooper().quit();
                    rtcmClosed = true;
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 从服务器获取 Ntrip 用户登录用户名和密码
     *
     * @param deviceId   {@link String}, 设备 id
     * @param deviceType {@link String}, 终端类型
     * @return NtripCredential         {@link NtripCredential}, 包含登录 userName 和 passwrod
     */
    final NtripCredential acquireNtripAccount(final String deviceId, final String deviceType) {
        NtripCredential ntripCredential = null;
        // Makes up to five attempts. On code 0 the break after the switch ends the loop. Account
        // errors that cannot change by retrying end it through the breaks in the catch block. Any
        // other WzException, including a null result, leads to another attempt, and the fifth
        // failure (i == 4) is reported. Exceptions that are not WzException are not caught here
        // and leave the method.
        for(int i = 0; i < 5; i++) {
            try {
                NtripAccountResult result = apiServiceFactory.getSdkService().acquireDsk(deviceId, deviceType);
                // A null response becomes a WzException, so it is handled like any other retryable
                // server error.
                if(result == null) {
                    throw new WzException(ServerErrorCode.RESULT_IS_NULL.getCode(),
                            "The result gets from server is null.");
                }

                int code = result.getCode();

                switch (code) {
                    case 0: // 该情况下, result 必不为空.
                    {
                        // If code 0 arrives without data, the credential stays null, the loop
                        // still ends, and the method returns null.
                        final NtripAccount ntripAccount = result.getData();
                        if(ntripAccount != null) {
                            // An account that is about to expire is only reported; it is still
                            // used.
                            if(ntripAccount.isToExpire()) {
                                notifyStatus(WzRtcmCode.QXWZ_STATUS_OPENAPI_ACCOUNT_WILL_EXPIRE.getCode(),
                                        WzRtcmCode.QXWZ_STATUS_OPENAPI_ACCOUNT_WILL_EXPIRE.getMessage());
                            }
                            String ntripUserName = ntripAccount.getName();
                            String ntripPassword = ntripAccount.getPassword();
                            long expireTime = ntripAccount.getExpireTime();
                            ntripCredential = new NtripCredential(ntripUserName, ntripPassword, expireTime);
                            // A fresh timestamp and a random client id are created on each
                            // success, and the signature is computed over the path "/" plus the
                            // client id, together with the account-info parameter and the two key
                            // values.
                            String timestamp = System.currentTimeMillis() + "";
                            Map<String, String> reqPara = new HashMap<>();
                            reqPara.put("AccountInfo", ntripAccount.getDsk());
                            String clientId = UUID.randomUUID() + "";
                            String signature = null;
                            try {
                                // If signing throws, signature stays null and the null value is
                                // still stored in the setting.
                                signature = WzNativeGlueUtil.buildSignature("/" + clientId, reqPara, timestamp, ntripAccount.getDsk(),
                                        ntripAccount.getDss());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // ntripSetting is the object that startNtripClient passes to a new
                            // NtripClient, so these fields have to be set before the client
                            // starts.
                            ntripSetting.setSignature(signature);
                            ntripSetting.setClientId(clientId);
                            ntripSetting.setAccountInfo(ntripAccount.getDsk());
                            ntripSetting.setTimestamp(timestamp);
                            ntripSetting.setUser(ntripAccount.getName());
                            ntripSetting.setPassword(ntripAccount.getPassword());
                            ntripSetting.setNtripUserId(ntripAccount.getId());
                            Ulog.d("NtripAccount", "NAME = " + ntripAccount.getName() + " ID = " + ntripAccount.getId());
                            // 获取成功
                            if(rtcmAccount == null) {
                                rtcmAccount = new WzRtcmAccount();
                            }
                            rtcmAccount.setWzNtripUserName(ntripCredential.getUserName());
                            rtcmAccount.setWzNtripPassword(ntripCredential.getPassword());
                            rtcmAccount.setExpireTime(ntripCredential.getExpireTime());
                        }

                        break;
                    }
                    // Code 404 is reported as an illegal app key and ends the loop without a
                    // retry.
                    case 404:
                        throw new WzException(WzRtcmCode.QXWZ_STATUS_ILLEGAL_APP_KEY.getCode(),
                                WzRtcmCode.QXWZ_STATUS_ILLEGAL_APP_KEY.getMessage());

                    // Codes 509 and 1016 both map to the maximum-user status, which ends the loop
                    // without a retry.
                    case 509:
                        throw new WzException(WzRtcmCode.QXWZ_STATUS_NTRIP_USER_MAX.getCode(),
                                WzRtcmCode.QXWZ_STATUS_NTRIP_USER_MAX.getMessage());
                    case 1016:
                        throw new WzException(WzRtcmCode.QXWZ_STATUS_NTRIP_USER_MAX.getCode(),
                                WzRtcmCode.QXWZ_STATUS_NTRIP_USER_MAX.getMessage());

                    case 4001:
                    case 21002:
                        throw new WzException(WzRtcmCode.QXWZ_STATUS_OPENAPI_PARAM_MISSING.getCode(),
                                WzRtcmCode.QXWZ_STATUS_OPENAPI_PARAM_MISSING.getMessage());
                    case 21004:
                        throw new WzException(WzRtcmCode.QXWZ_STATUS_OPENAPI_BINDMODEMISMATCH_EXPIRE.getCode(),
                                WzRtcmCode.QXWZ_STATUS_OPENAPI_BINDMODEMISMATCH_EXPIRE.getMessage());
                    case 21100:
                        throw new WzException(WzRtcmCode.QXWZ_STATUS_OPENAPI_ACCOUNT_NOT_EXIST.getCode(),
                                WzRtcmCode.QXWZ_STATUS_OPENAPI_ACCOUNT_NOT_EXIST.getMessage());
                    case 21101:
                        throw new WzException(WzRtcmCode.QXWZ_STATUS_OPENAPI_DUPLICATE_ACCOUNT.getCode(),
                                WzRtcmCode.QXWZ_STATUS_OPENAPI_DUPLICATE_ACCOUNT.getMessage());
                    case 21102:
                        throw new WzException(WzRtcmCode.QXWZ_STATUS_OPENAPI_INCORRECT_PASSWORD.getCode(),
                                WzRtcmCode.QXWZ_STATUS_OPENAPI_INCORRECT_PASSWORD.getMessage());
                    case 21103:
                        throw new WzException(WzRtcmCode.QXWZ_STATUS_OPENAPI_DISABLED_ACCOUNT.getCode(),
                                WzRtcmCode.QXWZ_STATUS_OPENAPI_DISABLED_ACCOUNT.getMessage());
                    case 21104:
                        throw new WzException(WzRtcmCode.QXWZ_STATUS_OPENAPI_NO_AVAILABLE_ACCOUNT.getCode(),
                                WzRtcmCode.QXWZ_STATUS_OPENAPI_NO_AVAILABLE_ACCOUNT.getMessage());
                    case 21105:
                        throw new WzException(WzRtcmCode.QXWZ_STATUS_OPENAPI_NO_RELATED_POPUSER.getCode(),
                                WzRtcmCode.QXWZ_STATUS_OPENAPI_NO_RELATED_POPUSER.getMessage());
                    case 21106:
                        throw new WzException(WzRtcmCode.QXWZ_STATUS_OPENAPI_ACCOUNT_EXPIRE.getCode(),
                                WzRtcmCode.QXWZ_STATUS_OPENAPI_ACCOUNT_EXPIRE.getMessage());
                    case 21107:
                        throw new WzException(WzRtcmCode.QXWZ_STATUS_OPENAPI_DISABLED_ACCOUNT.getCode(),
                                WzRtcmCode.QXWZ_STATUS_OPENAPI_DISABLED_ACCOUNT.getMessage());
                    // These codes and any unlisted code map to the system-error status, which is
                    // retried until the fifth attempt.
                    case 29999:
                    case 5001:
                    case -1:
                    case -500:
                        throw new WzException(WzRtcmCode.QXWZ_STATUS_OPENAPI_SYSTEM_ERROR.getCode(),
                                WzRtcmCode.QXWZ_STATUS_OPENAPI_SYSTEM_ERROR.getMessage());
                    default:
                        throw new WzException(WzRtcmCode.QXWZ_STATUS_OPENAPI_SYSTEM_ERROR.getCode(),
                                WzRtcmCode.QXWZ_STATUS_OPENAPI_SYSTEM_ERROR.getMessage());
                }
                // 获取成功
                break;
            } catch (WzException e) {
                // A maximum-user error is logged and reported once, and the loop stops at once.
                if(e.getCode() == WzRtcmCode.QXWZ_STATUS_NTRIP_USER_MAX.getCode()) {
                    onStatus(CloudLogCode.RTCM_MAX_USER.getCode(), null);
                    notifyStatus(WzRtcmCode.QXWZ_STATUS_NTRIP_USER_MAX.getCode(),
                            WzRtcmCode.QXWZ_STATUS_NTRIP_USER_MAX.getMessage());
                    // 达到最大限制
                    break;
                } else if(e.getCode() == WzRtcmCode.QXWZ_STATUS_ILLEGAL_APP_KEY.getCode()) {
                    // Illegal app key, disabled account, no available account and expired account
                    // are each logged as no-user and reported, and end the loop without retrying.
                    onStatus(CloudLogCode.RTCM_NO_USER.getCode(), null);
                    notifyStatus(WzRtcmCode.QXWZ_STATUS_ILLEGAL_APP_KEY.getCode(),
                            WzRtcmCode.QXWZ_STATUS_ILLEGAL_APP_KEY.getMessage());
                    break;
                } else if(e.getCode() == WzRtcmCode.QXWZ_STATUS_OPENAPI_DISABLED_ACCOUNT.getCode()) {
                    onStatus(CloudLogCode.RTCM_NO_USER.getCode(), null);
                    notifyStatus(WzRtcmCode.QXWZ_STATUS_OPENAPI_DISABLED_ACCOUNT.getCode(),
                            WzRtcmCode.QXWZ_STATUS_OPENAPI_DISABLED_ACCOUNT.getMessage());

                    break;
                } else if(e.getCode() == WzRtcmCode.QXWZ_STATUS_OPENAPI_NO_AVAILABLE_ACCOUNT.getCode()) {
                    onStatus(CloudLogCode.RTCM_NO_USER.getCode(), null);
                    notifyStatus(WzRtcmCode.QXWZ_STATUS_OPENAPI_NO_AVAILABLE_ACCOUNT.getCode(),
                            WzRtcmCode.QXWZ_STATUS_OPENAPI_NO_AVAILABLE_ACCOUNT.getMessage());

                    break;
                } else if(e.getCode() == WzRtcmCode.QXWZ_STATUS_OPENAPI_ACCOUNT_EXPIRE.getCode()) {
                    onStatus(CloudLogCode.RTCM_NO_USER.getCode(), null);
                    notifyStatus(WzRtcmCode.QXWZ_STATUS_OPENAPI_ACCOUNT_EXPIRE.getCode(),
                            WzRtcmCode.QXWZ_STATUS_OPENAPI_ACCOUNT_EXPIRE.getMessage());

                    break;
                } else if(i == 4) {
                    // 第 5 次失败时向外界通知失败信息
                    onStatus(CloudLogCode.RTCM_REQUESTMANYTIME.getCode(), null);
                    notifyStatus(WzRtcmCode.QXWZ_STATUS_ACQUIRE_NTRIP_USER_FAILURE.getCode(),
                            WzRtcmCode.QXWZ_STATUS_ACQUIRE_NTRIP_USER_FAILURE.getMessage() + ":" + (e == null ? ""
                                    : e.getCode()) + "  " + (e == null ? "" : e.getMessage()));
                }
            }
        }
        // The result is null on every failure path and on a code-0 response without data.
        return ntripCredential;
    }

    /**
     * Records the size of each incoming packet as network flow. If a GGA was parsed recently
     * enough, it wraps the whole packet in a snippet and posts it as message 3, so listeners
     * receive it on the handler thread.
     */
    @Override
    public final void onData(final NtripPacket packet) {

        long now = System.currentTimeMillis();
        recordNetworkFlow(deviceId, NetworkFlowType.IN_NTRIP.name(), packet.getLength());
        // 保证与最近发送的定位对应的差分数据在有效期内
        if((now - lastGgaTime) <= timeoutSeconds * 1000 && packet != null && handler != null) {
            RtcmSnippet snippet = new RtcmSnippet(packet.getData(), 0, packet.getLength());
            Message message = Message.obtain();
            message.what = 3;
            message.obj = snippet;
            handler.sendMessage(message);
        }

    }

    /**
     * Translates four NTRIP codes into listener statuses. Every code, translated or not, is also
     * stored as a cloud log, and this class calls the method itself with other CloudLogCode values
     * so that they are logged.
     */
    @Override
    public final void onStatus(final int statusCode, final String msg) {
        // 转换状态
        if(CloudLogCode.NTRIP_ALREADY_CONNECT.getCode() == statusCode) {
            notifyStatus(WzRtcmCode.QXWZ_STATUS_NTRIP_CONNECTED.getCode(), WzRtcmCode.QXWZ_STATUS_NTRIP_CONNECTED.getMessage());
        } else if(CloudLogCode.NTRIP_FINILLY_CLOSE.getCode() == statusCode) {
            notifyStatus(WzRtcmCode.QXWZ_STATUS_NTRIP_DISCONNECTED.getCode(),
                    WzRtcmCode.QXWZ_STATUS_NTRIP_DISCONNECTED.getMessage());
        } else if(CloudLogCode.NTRIP_UNAUTHORIZED.getCode() == statusCode) {
            notifyStatus(WzRtcmCode.QXWZ_STATUS_NTRIP_UNAUTHORIZED.getCode(), WzRtcmCode.QXWZ_STATUS_NTRIP_UNAUTHORIZED.getMessage());
        } else if(CloudLogCode.NTRIP_ICY_200_OK.getCode() == statusCode) {
            notifyStatus(WzRtcmCode.QXWZ_STATUS_NTRIP_RTCM_SUCCESS.getCode(), WzRtcmCode.QXWZ_STATUS_NTRIP_RTCM_SUCCESS.getMessage());
        }
        recordCloudLog(String.valueOf(statusCode), msg);
    }

    /**
     * 发送状态
     *
     * @param code 状态码
     * @param msg  状态信息
     */
    public final void notifyStatus(final int code, String msg) {
        // Takes a local reference to the set, because close can null the field on the handler
        // thread while this method runs.
        Set<WzRtcmListener> listeners = this.listeners;
        if(listeners != null && !listeners.isEmpty()) {
            // An empty message is replaced with the app key and device id, so listeners always get
            // some text.
            if(TextUtils.isEmpty(msg)) {
                msg = "appKey:" + appKey + ",deviceId:" + deviceId;
            }
            for (WzRtcmListener listener : listeners) {
                listener.onStatusChanaged(code, msg);
            }
        }
    }

    /**
     * 发送状态并向外抛出异常
     *
     * @param code 错误码
     * @param msg  错误信息
     */
    private void reportAndThrow(final int code, final String msg) throws WzException {
        // Listeners get the plain message, while the exception message reads as the code, a colon,
        // then the message.
        notifyStatus(code, msg);
        throw new WzException(code, code + ":" + msg);
    }

    @Override
    public final void onText(final String text) {
        // Records the length of each line of outgoing text as OUT_NTRIP flow.
        recordNetworkFlow(deviceId, NetworkFlowType.OUT_NTRIP.name(), text.length());
    }


    @Override
    public final void onNetworkChanged(final boolean connected) {
        // Acts on reconnection only when needReconnect is set. Without a client it repeats the
        // whole request with the saved listener, position and extras; with a client it retries the
        // track upload and the config load, both of which return early once they have succeeded.
        if(connected) {
            // 网络恢复,重新申请差分
            if(needReconnect) {
                if(ntripClient == null) {
                    try {
                        requestRtcmUpdate(listener, latitude, longitude, extras);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    uploadTrack();
                    loadServerConfig();
                }
            }
        } else {
            // Losing the network is only reported; the NTRIP client is left as it is.
            notifyStatus(WzRtcmCode.QXWZ_STATUS_NETWORK_UNAVAILABLE.getCode(),
                    WzRtcmCode.QXWZ_STATUS_NETWORK_UNAVAILABLE.getMessage());
        }
    }

    /**
     * 从服务器获取用户在服务器上的配置
     */
    final synchronized void loadServerConfig() {
        // Synchronized, and skipped once a config from the server is held; holding no config, or
        // only the defaults, triggers a fetch.
        if(serverConfig != null && !defaultConfigUsed) {
            return;
        }
        try {
            serverConfig = (ServerConfig) apiServiceFactory.getServerConfigService().getConfigByAllConditions(deviceId, appKey,
                    WzSdkType.ANDROID_RTCM_SDK.name(), ServerConfig.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If the fetch fails or returns nothing, the built-in defaults are parsed instead. For
        // example, their sendGGASendTime of 60 sets sendGGA's throttle to 60000 ms.
        if(serverConfig == null) {
            defaultConfigUsed = true;
            String defaultstr = "{\"needUploadLocation\":true,\"needUploadLog\":true,\"quickUploadLocationSecond\":10,\"slowUploadLocationSecond\":30,\"uploadLocationSecond\":60,\"uploadLogLevel\":\"DEBUG\",\"uploadLogSecond\":60,\"quickUploadMinDistance\":50,\"slowUploadMinDistance\":100,\"waypointSendTime\":300,\"cloudLogSendTime\":300,\"networkFlowSendTime\":300,\"sendGGASendTime\":60,\"isUploadWaypoint\":true,\"locationUploadMinTime\":10,\"locationUploadMinDistance\":50,\"isUploadCloudLog\":true,\"isUploadNetworkFlow\":true,\"isUploadWarning\":true,\"userSetGGATime\":120}";
            serverConfig = JSON.parseObject(defaultstr, ServerConfig.class);
        } else {
            // A real server config clears the flag, so later calls return early.
            defaultConfigUsed = false;
        }
    }

    /**
     * 向服务器上传 相关 sdk 数据包括 相关 手机信息
     */
    final void uploadTrack() {
        try {
            // The track is uploaded at most once successfully per manager.
            if(trackUploaded) {
                return;
            }
            AppInfo appInfo = new AppInfo();
            appInfo.setAppVersionCode(PublicLib.getVersionCode(context));
            appInfo.setAppVersionName(PublicLib.getVersionName(context));
            appInfo.setAppPackageName(PublicLib.getAppPackageName(context));
            appInfo.setPhoneNumber(PublicLib.getPhoneNum(context));
            appInfo.setImei(PublicLib.getIMEI(context));
            appInfo.setOperator(WzUtils.getOperator(context));
            appInfo.setPhoneType(WzUtils.getPhoneType(context));
            appInfo.setCellIdList(WzUtils.getCellIdList(context));
            appInfo.setExtras(
                    "signature_so_version:" + (TextUtils.isEmpty(getSoVersion()) ? "" : getSoVersion()));

            // The phone and app details travel as a JSON string inside the track.
            String appInfoStr = JSON.toJSONString(appInfo);
            Track track = new Track(appKey, deviceId, trackId, System.currentTimeMillis(), WzSdkType.ANDROID_RTCM_SDK.name(),
                    SDK_VERSION, "Android", Build.VERSION.RELEASE, Build.MODEL, null, appInfoStr);
            Result result = shadowService.uploadTrack(track);
            // A null result or a non-zero code is logged and leaves trackUploaded false, so the
            // next call tries again.
            if(result == null || result.getCode() != 0) {
                onStatus(CloudLogCode.SAVE_TRACK_FAILURE.getCode(), CloudLogCode.SAVE_TRACK_FAILURE.getMsg());
                trackUploaded = false;
            } else {
                trackUploaded = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * handler 监听事件
     *
     * @param msg handle 信息的 Handle
     */
    final void handleMessage(final Message msg) {
        // The try wraps the whole switch. An exception from one listener stops delivery of that
        // message to the remaining listeners, and it is not rethrown.
        try {
            // Message codes are 3 for a snippet to listeners, 2 for a warning to the log uploader,
            // 5 for a location to the data manager, and 1 for a request from the conditions
            // checker; code 4 and any other code are ignored.
            switch (msg.what) {
                case 3:
                    if(msg.obj instanceof RtcmSnippet) {
                        if(listeners != null && !listeners.isEmpty()) {
                            for (WzRtcmListener listener : listeners) {
                                listener.onRtcmDatachanged((RtcmSnippet) msg.obj);
                            }
                        }
                    }
                    break;
                case 2:
                    if(msg.obj instanceof WzException) {
                        cloudUploader.addLog(deviceId, "android_warning", PublicLib.getThrowableMsg((WzException) msg.obj),
                                WzSdkType.ANDROID_RTCM_SDK.name());
                    }
                    break;
                case 5:
                    if(chipDiffDataManager != null && msg.obj instanceof WzOutLocation) {
                        chipDiffDataManager.saveLocation((WzOutLocation) msg.obj);
                    }
                    break;
                case 4:
                    break;
                case 1:
                    // Logs the request under code "0" and returns it to the pool. The case falls
                    // through into default, which only breaks.
                    if(chipDiffDataManager != null && msg.obj instanceof RtcmRequest) {
                        RtcmRequest param = (RtcmRequest) msg.obj;
                        recordCloudLog("0", null);
                        requestPool.release(param);
                    }
                default:
                    break;
            }
        } catch (Exception e) {

        }
    }

    /**
     * 获取 native 库版本信息
     *
     * @return buildId{@link String} native 库版本信息
     */
    private String getSoVersion() {
        // Catches Throwable rather than Exception because a missing native library shows up as an
        // Error such as UnsatisfiedLinkError; in that case listeners are notified and null is
        // returned.
        String buildId = null;
        try {
            buildId = WzNativeGlueUtil.getVersion();
        } catch (Throwable e) {
            notifyStatus(WzRtcmCode.QXWZ_STATUS_SO_LOADED_FAILURE.getCode(), WzRtcmCode.QXWZ_STATUS_SO_LOADED_FAILURE.getMessage());
        }
        return buildId;
    }

    /**
     * 判断 native 库是否加载成功
     *
     * @return        boolean native 库成功加载标志
     */
    private boolean isNativeLibLoaded() {
        // Returns false, and notifies listeners, when the native check throws.
        boolean result = false;
        try {
            result = WzNativeGlueUtil.isLibLoadedSuccess();
        } catch (Throwable e) {
            notifyStatus(WzRtcmCode.QXWZ_STATUS_SO_LOADED_FAILURE.getCode(), WzRtcmCode.QXWZ_STATUS_SO_LOADED_FAILURE.getMessage());
        }
        return result;
    }

    /**
     * 记录 网络流量
     *
     * @param deviceId {@link String} 设备号
     * @param type     {@link String} 流量类型 	"IN_NTRIP","OUT_NTRIP"
     * @param flow     {@link Long} 流量大小 B
     */

    private void recordNetworkFlow(final String deviceId, final String type, final long flow) {
        // Does nothing without a data manager, and only prints errors, so flow accounting never
        // interrupts the NTRIP callbacks.
        if(chipDiffDataManager == null) {
            return;
        }
        try {
            chipDiffDataManager.saveNetworkFlow(deviceId, type, flow, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 记录 云端数据
     *
     * @param logCode {@link String}
     * @param logMsg  {@link String}
     */

    private void recordCloudLog(final String logCode, final String logMsg) {
        // Same guard as recordNetworkFlow; the time argument is passed as 0.
        if(chipDiffDataManager == null) {
            return;
        }
        try {
            chipDiffDataManager.saveCloudLog(logCode, logMsg, 0L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called back by the conditions checker. The cast comes before the try, so an object that is
     * not an RtcmRequest throws ClassCastException to the caller; a null request is ignored.
     */
    @Override
    public final void getParam(Object o) {
        RtcmRequest rtcmRequest = (RtcmRequest) o;
        try {
            if(handler != null) {
                if(rtcmRequest != null) {
                    Message message = Message.obtain();
                    message.obj = rtcmRequest;
                    message.what = 1;
                    handler.sendMessage(message);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Creates and starts a client only when none exists, so repeated calls reuse the running
     * client. The new client gets the current ntripSetting, which acquireNtripAccount fills with
     * credentials and a signature, along with the position saved by requestRtcmUpdate.
     */
    final void startNtripClient() throws Exception {
        if(ntripClient == null) {
            ntripClient = new NtripClient(context, ntripSetting, latitude, longitude);
            ntripClient.start();
        }
    }

}
