package com.qx.wz.example;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cyrenex.android.net.POPClientPolicy;
import com.cyrenex.android.net.WzSdkSwitcher;
import com.qx.wz.ntrip.WzNtripSetting;
import com.qx.wz.sdk.rtcm.RtcmSnippet;
import com.qx.wz.sdk.rtcm.WzRtcmFactory;
import com.qx.wz.sdk.rtcm.WzRtcmListener;
import com.qx.wz.sdk.rtcm.WzRtcmManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;

import java.nio.file.Paths;
import java.time.Duration;

import stubs.CasterStub;
import stubs.GatewayStub;

import static org.robolectric.Shadows.shadowOf;

/**
 * What an app does with the SDK, run on Robolectric against the gateway and caster stand-ins:
 * mvn -B test -Dtest=RtcmExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class RtcmExample {

    @Test
    public void run() throws Exception {
        String appKey = System.getProperty("example.appKey", "demo-app-key");
        String appSecret = System.getProperty("example.appSecret", "demo-app-secret");
        String deviceId = System.getProperty("example.deviceId", "demo-device");
        String deviceType = System.getProperty("example.deviceType", "phone");
        String gga = System.getProperty("example.gga",
                "$GPGGA,123519,3112.3456,N,12130.1234,E,1,08,0.9,10.0,M,-32.0,M,,*53");
        String rtcm = System.getProperty("example.rtcm", "stubs/caster/sample.rtcm3");
        int seconds = Integer.getInteger("example.seconds", 5);

        // the positioning cloud's stand-ins on loopback
        GatewayStub gateway = new GatewayStub(0);
        gateway.addApp(appKey, appSecret, 10);
        gateway.setAccountValidity(30L * 24 * 3600 * 1000, false);
        CasterStub caster = new CasterStub(0, gateway, "RTCM32_RTD_15", Paths.get(rtcm), 200);

        // the host's part: a connected network and the permissions the SDK's calls need
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_NETWORK_STATE);
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));

        // the app: point the SDK at the gateway and the caster, then ask for corrections
        WzSdkSwitcher.getInstance().setServerHost("127.0.0.1");
        POPClientPolicy.CLIENT_POLICY.port = gateway.getPort();
        WzRtcmManager manager = WzRtcmFactory.getWzRtcmManager(context, appKey, appSecret, deviceId, deviceType,
                new WzNtripSetting("127.0.0.1", caster.getPort(), "RTCM32_RTD_15", "RTCM3"));
        manager.requestRtcmUpdate(new WzRtcmListener() {
            @Override
            public void onStatusChanaged(int code, String message) {
                System.out.println("status " + code + " " + message);
            }

            @Override
            public void onRtcmDatachanged(RtcmSnippet rtcm) {
                StringBuilder head = new StringBuilder();
                for (int i = 0; i < Math.min(6, rtcm.getLength()); i++) {
                    head.append(String.format("%02X ", rtcm.getData()[rtcm.getOffset() + i]));
                }
                System.out.println("rtcm " + rtcm.getLength() + " bytes: " + head + "...");
            }
        }, 31.2, 121.5, null);
        manager.sendGGA(gga);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));

        Thread.sleep(seconds * 1000L);
        System.out.println("account " + manager.getRtcmAccount());
        manager.close();
        caster.stop();
        gateway.stop();
    }
}
