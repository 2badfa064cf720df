/*
 * Supplies a device id, computed on the first call and kept in this instance; when the lookup
 * yields nothing usable, a fixed fallback id is returned.
 */
package com.cyrenex.android.net;

import android.content.Context;

import com.a.a.c.a_2;
import com.a.a.c.b;
import com.cyrenex.android.cache.ChocolateCache;

public class UTDeviceIdProvider implements DeviceIdProvider {

    private String deviceId;

    @Override
    public String getDeviceId(Context context) {
        if (deviceId == null) {
            a_2 device = b.a(context);
            deviceId = device != null && !ChocolateCache.CacheValue.isEmpty(device.e()) ? device.e()
                    : "ffffffffffffffffffffffff";
        }
        return deviceId;
    }

}
