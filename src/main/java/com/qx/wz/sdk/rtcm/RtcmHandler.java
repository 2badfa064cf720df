/*
 * Handler bound to the given Looper that hands every message to the manager's handleMessage, so
 * processing runs on that Looper's thread.
 */
package com.qx.wz.sdk.rtcm;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class RtcmHandler extends Handler {
    private WzRtcmManagerImpl manager;

    RtcmHandler(WzRtcmManagerImpl manager, Looper looper) {
        super(looper);
        this.manager = manager;
    }

    @Override
    public final void handleMessage(Message msg) {
        this.manager.handleMessage(msg);
    }
}
