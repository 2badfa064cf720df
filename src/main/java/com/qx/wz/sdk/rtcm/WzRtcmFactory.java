/*
 * Static entry point that returns a new WzRtcmManagerImpl for each call, built from the given
 * context, app credentials, device data and NTRIP setting.
 */
package com.qx.wz.sdk.rtcm;

import android.content.Context;

import com.qx.wz.exception.WzException;
import com.qx.wz.ntrip.WzNtripSetting;

public class WzRtcmFactory {

    /**
     * 初始化
     */
    public static WzRtcmManager getWzRtcmManager(Context context, String appKey, String appSecret, String deviceId,
            String deviceType, WzNtripSetting setting) throws WzException {
        return new WzRtcmManagerImpl(context, appKey, appSecret, deviceId, deviceType, setting);
    }

}
