/*
 * Holds the shared network-flow and cloud-log services and the server config for concrete data
 * managers, and declares the recording and shutdown operations they must implement. Subclasses
 * call initBaseDataService during construction. It builds each service only while its field is
 * still null, so repeated calls keep the first instances and ignore new arguments.
 */
package com.qx.wz.dataservice.dataManager;

import android.content.Context;

import com.cyrenex.android.common.beans.WzSdkType;
import com.qx.wz.dataservice.common.CloudLogLevel;
import com.qx.wz.dataservice.service.CloudLogService;
import com.qx.wz.dataservice.service.NetworkFlowService;
import com.qx.wz.pop.rpc.dto.ServerConfig;

public abstract class BaseDataManager {

    /**
     * Left unassigned by this class; subclasses set it themselves.
     */
    protected ServerConfig mServerConfig;

    protected NetworkFlowService mWzNetworkFlowService;
    protected CloudLogService mWzCloudLogService;

    /**
     * Each service is built from the explicit server config when one is given, otherwise from the
     * SDK type. The config argument is not stored in mServerConfig here, so a subclass that needs
     * it for filtering must assign it.
     */
    protected void initBaseDataService(Context context, final String appKey, final String appSecret, final String uuid, final Long trackId, final WzSdkType sdkType, ServerConfig serverConfig) {

        if (mWzNetworkFlowService == null) {
            if (serverConfig == null) {
                this.mWzNetworkFlowService = new NetworkFlowService(context, appKey, appSecret, trackId, uuid, sdkType);
            } else {
                this.mWzNetworkFlowService = new NetworkFlowService(context, appKey, appSecret, trackId, uuid, serverConfig);
            }
        }

        if (mWzCloudLogService == null) {
            if (serverConfig == null) {
                this.mWzCloudLogService = new CloudLogService(context, appKey, appSecret, trackId, uuid, sdkType);
            } else {
                this.mWzCloudLogService = new CloudLogService(context, appKey, appSecret, trackId, uuid, serverConfig);
            }
        }
    }

    @Deprecated
    public abstract void saveCloudLog(String code, String message, long timeCount) throws Exception;

    public abstract void saveCloudLog(String code, CloudLogLevel cloudLogLevel, String message, long timeCount) throws Exception;

    public abstract void saveNetworkFlow(String deviceId, String category, long flowSize, String extra) throws Exception;

    public abstract void closeDataManager() throws Exception;

}
