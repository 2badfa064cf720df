package com.qx.wz;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cyrenex.android.net.POPClientPolicy;
import com.cyrenex.android.net.WzSdkSwitcher;
import com.qx.wz.util.internal.network.NetworkMonitor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import stubs.GatewayStub;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the tests: one gateway stand-in for the whole sandbox, the SDK pointed at it,
 * and a connected network.
 */
public final class TestHosts {
    public static final String APP_KEY = "app-key";
    public static final String APP_SECRET = "app-secret";
    public static final int POOL_SIZE = 1000;
    /**
     * 24 * 3600 * 1000 = 86,400,000 ms.
     */
    public static final long DAY = 24L * 3600 * 1000;

    /**
     * One gateway per JVM, shared by every test class.
     */
    private static GatewayStub gateway;

    private TestHosts() {
    }

    /**
     * The first call starts the gateway on port 0, so the system picks a free port, then points
     * the SDK host and port at it. Later calls only restore the network.
     */
    public static synchronized GatewayStub gateway() throws IOException {
        if (gateway == null) {
            gateway = new GatewayStub(0);
            gateway.addApp(APP_KEY, APP_SECRET, POOL_SIZE);
            gateway.setAccountValidity(DAY, false);
            WzSdkSwitcher.getInstance().setServerHost("127.0.0.1");
            POPClientPolicy.CLIENT_POLICY.port = gateway.getPort();
        }
        // Restored on every call, since a test may have left the network off.
        setNetwork(true);
        return gateway;
    }

    public static void setNetwork(boolean connected) {
        // Permissions are granted first so the helpers that read phone and network state are not
        // refused.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_NETWORK_STATE);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network means disconnected.
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Changes the network and lets NetworkMonitor's receiver hear of it, as the system's broadcast would. */
    public static void reportNetwork(boolean connected) throws Exception {
        setNetwork(connected);
        // Reads the private receiver by its field name; renaming that field breaks this.
        Field field = NetworkMonitor.class.getDeclaredField("connectivityReceiver");
        field.setAccessible(true);
        ((BroadcastReceiver) field.get(NetworkMonitor.getInstance())).onReceive(RuntimeEnvironment.getApplication(),
                new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Waits, up to 20 seconds, until the condition holds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // A deadline 20_000_000_000 ns, that is 20 s, from now.
        long end = System.nanoTime() + 20_000_000_000L;
        while (!condition.call()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out");
            }
            // Polls every 50 ms.
            Thread.sleep(50);
        }
    }
}
