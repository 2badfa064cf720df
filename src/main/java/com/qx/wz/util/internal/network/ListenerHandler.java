/*
 * Runs NetworkMonitor's listener callbacks on the looper given here, passing each listener the
 * Boolean carried in the message.
 */
package com.qx.wz.util.internal.network;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 类说明 : 网络变化回调
 * <p>
 * Package: com.qx.wz.util.internal.network
 * </p>
 * <p>
 */

final class ListenerHandler extends Handler {

    private NetworkMonitor monitor;

    ListenerHandler(NetworkMonitor monitor, Looper looper) {
        super(looper);
        this.monitor = monitor;
    }


    @Override
    public final void handleMessage(Message msg) {
        try {
            // msg.obj must be a Boolean; a wrong type, or a listener that throws, ends the loop
            // silently and the remaining listeners are skipped for this message.
            boolean netAvailable = (boolean) msg.obj;
            for (int i = 0; i < monitor.listeners.size(); i++) {
                monitor.listeners.get(i).onNetworkChanged(netAvailable);
            }
        } catch (Exception ignored) {
        }
    }
}
