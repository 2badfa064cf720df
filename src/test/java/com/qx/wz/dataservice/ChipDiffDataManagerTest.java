package com.qx.wz.dataservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.qx.wz.TestHosts.await;

import android.location.Location;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cyrenex.android.common.beans.WzOutLocation;
import com.cyrenex.android.common.beans.WzSdkType;
import com.qx.wz.TestHosts;
import com.qx.wz.cache.WzDatabase;
import com.qx.wz.dataservice.common.CloudLogLevel;
import com.qx.wz.dataservice.dataManager.ChipDiffDataManager;
import com.qx.wz.pop.PopApiServiceFactory;
import com.qx.wz.pop.rpc.apiService.ShadowService;
import com.qx.wz.pop.rpc.common.Protocol;
import com.qx.wz.pop.rpc.dto.CloudLog;
import com.qx.wz.pop.rpc.dto.ServerConfig;
import com.qx.wz.util.internal.CommonUtils;
import com.qx.wz.util.internal.network.NetworkMonitor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import stubs.GatewayStub;

/**
 * Checks that logs, waypoints and network flow saved locally are uploaded to the gateway and then
 * cleared.
 */
@RunWith(RobolectricTestRunner.class)
public class ChipDiffDataManagerTest {
    private static final String DEVICE = "telemetry-device";

    private GatewayStub gateway;
    private ChipDiffDataManager manager;
    private ShadowService shadow;
    private WzDatabase database;
    private long trackId;

    @Before
    public void setUp() throws Exception {
        gateway = TestHosts.gateway();
        // The manager is a single instance; closing the previous one lets this config take effect.
        if (ChipDiffDataManager.getInstance() != null) {
            ChipDiffDataManager.getInstance().closeDataManager();
        }
        ServerConfig config = new ServerConfig();
        // Logs below INFO are dropped, and both uploads run every 10 s.
        config.setCloudLogUploadLevel(CloudLogLevel.INFO.getValue());
        config.setUploadLogSecond(10);
        config.setUploadLocationSecond(10);
        trackId = CommonUtils.generateTrackId();
        manager = ChipDiffDataManager.getChipDiffDataManager(RuntimeEnvironment.getApplication(), TestHosts.APP_KEY,
                TestHosts.APP_SECRET, DEVICE, trackId, WzSdkType.ANDROID_RTCM_SDK, config);
        // Reads back what the gateway stored for this device.
        shadow = PopApiServiceFactory.getInstance(Protocol.REST, TestHosts.APP_KEY, TestHosts.APP_SECRET, DEVICE,
                RuntimeEnvironment.getApplication()).getShadowService();
        database = WzDatabase.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        manager.closeDataManager();
    }

    @Test
    public void telemetryIsUploadedForTheCurrentTrack() throws Exception {
        manager.saveCloudLog("901", "requested", 0L);
        // An explicit create time must be uploaded unchanged.
        manager.saveCloudLog("903", "old", 0L, new Date(1000L));
        manager.saveCloudLog("410", CloudLogLevel.DEBUG, "below the level", 0L);
        manager.saveCloudLog("419", CloudLogLevel.ERROR, "io error", 0L);
        // Inserted straight into the database under another track, so it must never be uploaded.
        database.insertCloudLog(JSON.toJSONString(new CloudLog(TestHosts.APP_KEY, DEVICE, trackId + 1, 0L, "1",
                1, "another track", null)));
        Location location = new Location("GGA");
        location.setLatitude(31.2);
        location.setLongitude(121.5);
        location.setTime(5000L);
        manager.saveLocation(new WzOutLocation(location, null, Collections.singletonMap(WzOutLocation.FIX_QUALITY, "4")));
        // Two flows of the same category add up to at least 300 + 200 = 500 bytes.
        manager.saveNetworkFlow(DEVICE, "IN_NTRIP", 300L, null);
        manager.saveNetworkFlow(DEVICE, "IN_NTRIP", 200L, null);

        // 11 s passes both 10 s upload intervals.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
        // The local tables empty only once their uploads finish.
        await(() -> database.loadCloudLogs(10).isEmpty() && database.loadWaypoints(10).isEmpty()
                && database.queryFlowSize(trackId, "IN_NTRIP") == 0);

        Map<String, JSONObject> logs = new HashMap<>();
        for (Object log : (JSONArray) shadow.queryCloudLogs(DEVICE, 0L, Long.MAX_VALUE, 1, 100).getData()) {
            logs.put(((JSONObject) log).getString("message"), (JSONObject) log);
        }
        assertEquals(1000L, logs.get("old").getLongValue("createTime"));
        assertTrue(logs.containsKey("requested") && logs.containsKey("io error"));
        assertFalse(logs.containsKey("below the level") || logs.containsKey("another track"));
        JSONArray waypoints = (JSONArray) shadow.queryWaypoints(DEVICE, 0L, Long.MAX_VALUE, 1, 100).getData();
        assertEquals(31.2, waypoints.getJSONObject(0).getDoubleValue("latitude"), 1e-9);
        assertEquals("4", waypoints.getJSONObject(0).getJSONObject("extras").getString(WzOutLocation.FIX_QUALITY));
        boolean ntrip = false;
        for (JSONObject flow : gateway.stored("networkFlows")) {
            ntrip |= "IN_NTRIP".equals(flow.getString("category")) && flow.getLongValue("flowSize") >= 500L;
        }
        assertTrue(ntrip);
    }

    @Test
    public void levelFilteredLogIsKeptWithTheSdkTypesConfig() throws Exception {
        manager.closeDataManager();
        // With a null config, level filtering uses the SDK type's config, and an ERROR log is
        // still kept.
        manager = ChipDiffDataManager.getChipDiffDataManager(RuntimeEnvironment.getApplication(), TestHosts.APP_KEY,
                TestHosts.APP_SECRET, DEVICE, trackId, WzSdkType.ANDROID_RTCM_SDK, null);
        manager.saveCloudLog("419", CloudLogLevel.ERROR, "sdk type config", 0L);
        assertTrue(JSON.toJSONString(database.loadCloudLogs(100)).contains("sdk type config"));
    }

    @Test
    public void httpCallsAreCountedAsNetworkFlow() throws Exception {
        // Baseline, since earlier calls in this track are already counted.
        long before = database.queryFlowSize(trackId, "IN");
        shadow.queryTracks(DEVICE, 0L, Long.MAX_VALUE, 1, 10);
        assertTrue(database.queryFlowSize(trackId, "OUT") > 0);
        // every registered flow service records the 35 bytes of {"code":0,"message":"ok","data":[]}
        long in = database.queryFlowSize(trackId, "IN") - before;
        assertTrue(in > 0 && in % 35 == 0);
    }

    @Test
    public void uploadingStopsWithoutNetwork() throws Exception {
        // Goes through NetworkMonitor's receiver so the manager sees the change.
        TestHosts.reportNetwork(false);
        try {
            await(() -> !NetworkMonitor.getInstance().isNetworkAvailable());
            Thread.sleep(200);
            manager.saveCloudLog("600", "offline", 0L);
            ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
            Thread.sleep(500);
            // While offline the log stays in the local database.
            assertTrue(database.loadCloudLogs(100).get(0).getJson().contains("offline"));
        } finally {
            // Restored in finally so later tests keep a network.
            TestHosts.reportNetwork(true);
        }
        Thread.sleep(200);
        // After reconnecting, the next interval uploads the backlog.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
        await(() -> database.loadCloudLogs(10).isEmpty());
        assertTrue(JSON.toJSONString(gateway.stored("cloudLogs")).contains("offline"));
    }
}
