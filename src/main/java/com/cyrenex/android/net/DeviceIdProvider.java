package com.cyrenex.android.net;

import android.content.Context;

/**
 * 设备号提供者
 */
public interface DeviceIdProvider {

    String getDeviceId(Context context);
}
