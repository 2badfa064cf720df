package com.qx.wz.util.internal.network;

/**
 * 接口回调
 * <p>
 * Package: com.qx.wz.util.internal.network
 * </p>
 * <p>
 */

public interface NetworkChangeListener {

    /**
     * Called on a background thread; true when the active network is connected.
     */
    void onNetworkChanged(boolean isNetAvailable);
}
