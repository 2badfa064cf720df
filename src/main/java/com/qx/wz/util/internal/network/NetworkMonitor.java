/*
 * Tracks whether the device has a connected network and pushes changes to registered listeners.
 * init must run before getInstance, which lazily creates one shared monitor. The first addListener
 * registers a connectivity broadcast receiver and starts a background HandlerThread. Each
 * broadcast records the new state and posts it to ListenerHandler, which calls every listener on
 * that thread. isNetworkAvailable answers from the recorded state once a broadcast has arrived,
 * and otherwise queries ConnectivityManager directly.
 */
package com.qx.wz.util.internal.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 类说明 : 网络连接监听器，用于连续监听网络是否连通
 * <p>
 * Package: com.qx.wz.util.internal.network
 * </p>
 * <p>
 */

public class NetworkMonitor {

    private static Context appContext;
    private static NetworkMonitor instance;

    public static void init(Context context) {
        // The static field keeps the application context, so the context object passed in is not
        // held.
        appContext = context.getApplicationContext();
    }

    NetworkMonitor() {
        networkState = INITIAL;
        listeners = Collections.synchronizedList(new ArrayList<NetworkChangeListener>());
    }

    public static NetworkMonitor getInstance() {
        // Precondition: init must have been called first, otherwise every call throws.
        if (appContext == null) {
            throw new NullPointerException("please call init function");
        }
        if (instance == null) {
            synchronized (NetworkMonitor.class) {
                if (instance == null) {
                    instance = new NetworkMonitor();
                }
            }
        }
        return instance;
    }

    List<NetworkChangeListener> listeners;

    Handler handler;
    private volatile boolean registered;

    /**
     * Synchronized, so two concurrent first calls cannot both register the receiver or start two
     * threads; removing listeners later never unregisters the receiver.
     */
    public final synchronized void addListener(NetworkChangeListener listener) {
        if (listener == null) return;
        if (!registered) {
            registered = true;
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            appContext.registerReceiver(connectivityReceiver, intentFilter);
        }
        if (handler == null) {
            HandlerThread handlerThread = new HandlerThread("networkListener");
            // The thread must be started before getLooper, because HandlerThread.getLooper returns
            // null for a thread that is not alive.
            handlerThread.start();
            handler = new ListenerHandler(this, handlerThread.getLooper());
        }
        // Duplicates are kept: a listener added twice is called twice per change, and
        // removeListener drops only one occurrence.
        listeners.add(listener);
    }

    public final void removeListener(NetworkChangeListener listener) {
        listeners.remove(listener);
    }


    /**
     * 收到网络变化广播后为 CHANGED，此后直接使用广播得到的连接状态
     */
    int networkState = INITIAL;

    /**
     * Last result taken from a broadcast; read only once networkState is CHANGED.
     */
    boolean connected;

    private final static int INITIAL = 0;

    private final static int CHANGED = 1;

    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (context == null || intent == null) return;
            try {
                // Set before the action check, so from the first delivered broadcast on,
                // isNetworkAvailable stops querying the system.
                networkState = CHANGED;
                String action = intent.getAction();
                if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    ConnectivityManager connectivityManager = (ConnectivityManager) context
                            .getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                    boolean netState = networkInfo != null && networkInfo.isConnected();
                    connected = netState;
                    // With no listeners, or before addListener has created the handler, no message
                    // is sent, but the state is still recorded.
                    if (listeners.size() > 0 && handler != null) {
                        Message msg = Message.obtain();
                        // Boxed to a Boolean, which ListenerHandler casts back.
                        msg.obj = netState;
                        handler.sendMessage(msg);
                    }
                }
            } catch (Exception e) {

            }
        }
    };

    public final boolean isNetworkAvailable() {
        // Example: after a broadcast reporting no active network, this returns false without
        // asking ConnectivityManager.
        if (networkState == CHANGED) return connected;
        else{
            ConnectivityManager connectivityManager = (ConnectivityManager) appContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return false;
            } else {
                NetworkInfo networkinfo = connectivityManager.getActiveNetworkInfo();
                if (networkinfo != null && networkinfo.isConnected()) {
                    // True only when the active network reports isConnected and its state is
                    // CONNECTED.
                    if (networkinfo.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            }
        }
    }
}
