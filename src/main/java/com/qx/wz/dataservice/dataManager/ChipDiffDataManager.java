/*
 * A process-wide singleton that records waypoints, cloud logs and network flow by delegating to
 * three services created when it is constructed. Callers obtain it through a
 * getChipDiffDataManager factory, which builds it on the first call and afterwards returns the
 * same instance, ignoring the new arguments. Levelled cloud logs pass a threshold read from the
 * server config. closeDataManager unregisters the flow service from the event bus and clears the
 * singleton, so the next factory call builds a fresh one.
 */
package com.qx.wz.dataservice.dataManager;

import android.content.Context;

import com.cyrenex.android.common.beans.WzOutLocation;
import com.cyrenex.android.common.beans.WzSdkType;
import com.cyrenex.android.common.eventbus.PopEventBus;
import com.qx.wz.dataservice.common.CloudLogLevel;
import com.qx.wz.dataservice.service.WaypointService;
import com.qx.wz.dataservice.uploader.BaseUploader;
import com.qx.wz.pop.rpc.dto.ServerConfig;

import java.util.Date;

public class ChipDiffDataManager extends BaseDataManager {

    private Context mContext;
    private String mAppKey;
    private WaypointService mWzLocationService;
    private static ChipDiffDataManager mChipDiffDataManager;

    private ChipDiffDataManager(Context context, final String appKey, final String appSecret, final String deviceId, final Long trackId, WzSdkType sdkType, ServerConfig serverConfig) {

        this.mContext = context;
        this.mAppKey = appKey;
        this.mServerConfig = serverConfig;
        // Services are created before the config fallback below, so with a null config they are
        // built from the SDK type.
        this.initDataService(context, appKey, appSecret, deviceId, trackId, sdkType, serverConfig);
        if (this.mServerConfig == null) {
            // the uploaders have loaded the config for the SDK type
            this.mServerConfig = BaseUploader.serverConfig;
        }
    }

    public synchronized static ChipDiffDataManager getChipDiffDataManager(Context context, final String appKey, final String appSecret, final String deviceId, final Long trackId, final WzSdkType sdkType, ServerConfig serverConfig) {
        if (mChipDiffDataManager == null) {
            // The arguments matter only here; once the instance exists, later calls return it
            // unchanged, even with different keys or config.
            mChipDiffDataManager = new ChipDiffDataManager(context, appKey, appSecret,deviceId,trackId,sdkType, serverConfig);
        }

        return mChipDiffDataManager;
    }

    public synchronized static ChipDiffDataManager getChipDiffDataManager(Context context, final String appKey, final String appSecret, final String deviceId, final Long trackId, ServerConfig serverConfig) {
        if (mChipDiffDataManager == null) {
            // Passes a null SDK type, so if serverConfig is also null the services are built from
            // a null SDK type.
            mChipDiffDataManager = new ChipDiffDataManager(context, appKey, appSecret,deviceId,trackId,null, serverConfig);
        }

        return mChipDiffDataManager;
    }

    /**
     * Returns null before the first factory call and after closeDataManager.
     */
    public synchronized static ChipDiffDataManager getInstance() {
        return mChipDiffDataManager;
    }

    public void saveLocation(WzOutLocation wzOutLocation) throws Exception {
        mWzLocationService.recordWaypoint(wzOutLocation);
    }

    @Override
    public void saveCloudLog(String code, String message, long timeCount) throws Exception {
        // Records without any level filtering; timeCount is ignored.
        mWzCloudLogService.recordCloudLog(code, message);
    }

    public void saveCloudLog(String code, String message, long timeCount, Date createTime) throws Exception {
        mWzCloudLogService.recordCloudLog(code, message, createTime);
    }

    @Override
    public void saveCloudLog(String code, CloudLogLevel cloudLogLevel, String message, long timeCount) throws Exception {
        // only logs at or above the server's configured upload level are recorded
        if (cloudLogLevel != null) {
            // Example: with an upload level of 3, WARNING (3) and ERROR (4) are recorded, while
            // DEBUG (1) and INFO (2) are dropped; a null level records nothing, and timeCount is
            // ignored.
            if (cloudLogLevel.getValue() >= mServerConfig.getCloudLogUploadLevel()) {
                mWzCloudLogService.recordCloudLog(code, message);
            }
        }
    }

    @Override
    public void saveNetworkFlow(String deviceId, String category, long flowSize, String extra) throws Exception {
        mWzNetworkFlowService.recordNetworkFlow(deviceId, category, flowSize, extra);
    }

    @Override
    public void closeDataManager() throws Exception {
        // Only the flow service is unregistered; the waypoint and cloud-log services are left as
        // they are.
        PopEventBus.getDefault().unregister(mWzNetworkFlowService);
        // Clearing the static reference makes the next factory call construct new services.
        mChipDiffDataManager = null;
    }

    protected void initDataService(Context context, final String appKey, final String appSecret, final String uuid, final Long trackId, final WzSdkType sdkType, ServerConfig serverConfig) {
        super.initBaseDataService(context, appKey, appSecret, uuid, trackId, sdkType, serverConfig);
        // Uses the same null check as the base class, so the waypoint service is created at most
        // once per instance.
        if(mWzLocationService == null){
            if (serverConfig == null) {
                this.mWzLocationService = new WaypointService(context, appKey, appSecret, trackId, uuid, sdkType);
            } else {
                this.mWzLocationService = new WaypointService(context, appKey, appSecret, trackId, uuid, serverConfig);
            }
        }
    }
}
