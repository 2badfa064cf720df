package com.qx.wz.sdk.rtcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static com.qx.wz.TestHosts.await;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.qx.wz.TestHosts;
import com.qx.wz.exception.WzException;
import com.qx.wz.ntrip.WzNtripSetting;
import com.qx.wz.pop.PopApiServiceFactory;
import com.qx.wz.pop.rpc.apiService.ShadowService;
import com.qx.wz.pop.rpc.common.Protocol;
import com.qx.wz.util.internal.DateFormatUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubs.CasterStub;
import stubs.GatewayStub;

@RunWith(RobolectricTestRunner.class)
public class WzRtcmManagerImplTest {
    static final String MOUNT = "RTCM32_RTD_15";
    /**
     * The fix is 33 deg 26.934 min S and 70 deg 40.158 min W, which gives the signed degrees the
     * waypoint test checks.
     */
    static final String GGA = "$GPGGA,123519,3326.934,S,07040.158,W,1,08,0.9,10.0,M,-32.0,M,,*59";

    /**
     * Static and made only once, so every test shares one caster and port; it relays one frame
     * every 50 ms.
     */
    private static CasterStub caster;
    private GatewayStub gateway;
    private final List<WzRtcmManager> managers = new ArrayList<>();

    /** Keeps what the manager hands on. */
    static final class Recorder implements WzRtcmListener {
        /**
         * These are synchronized lists because the manager calls the listener from its own threads
         * while the test reads the lists.
         */
        final List<Integer> codes = Collections.synchronizedList(new ArrayList<Integer>());
        final List<byte[]> snippets = Collections.synchronizedList(new ArrayList<byte[]>());

        public void onStatusChanaged(int code, String message) {
            codes.add(code);
        }

        public void onRtcmDatachanged(RtcmSnippet rtcm) {
            // Keeps only the bytes the snippet marks, so each entry can be compared with a whole
            // caster frame.
            snippets.add(Arrays.copyOfRange(rtcm.getData(), rtcm.getOffset(), rtcm.getOffset() + rtcm.getLength()));
        }
    }

    @Before
    public void setUp() throws Exception {
        gateway = TestHosts.gateway();
        if (caster == null) {
            caster = new CasterStub(0, gateway, MOUNT, Paths.get("stubs/caster/sample.rtcm3"), 50);
        }
    }

    @After
    public void tearDown() {
        for (WzRtcmManager manager : managers) {
            manager.close();
        }
        // Restores the pool size and a TestHosts.DAY validity that is not about to expire, since
        // accountAndCasterRefusalsReachTheListener changes both.
        gateway.addApp(TestHosts.APP_KEY, TestHosts.APP_SECRET, TestHosts.POOL_SIZE);
        gateway.setAccountValidity(TestHosts.DAY, false);
    }

    private WzRtcmManager manager(String deviceId, int casterPort) throws WzException {
        WzRtcmManager manager = WzRtcmFactory.getWzRtcmManager(RuntimeEnvironment.getApplication(), TestHosts.APP_KEY,
                TestHosts.APP_SECRET, deviceId, "phone", new WzNtripSetting("127.0.0.1", casterPort, MOUNT, "RTCM3"));
        managers.add(manager);
        return manager;
    }

    /** Requests corrections, sends a GGA and lets the manager's one-second start run. */
    private Recorder request(WzRtcmManager manager) throws Exception {
        Recorder recorder = new Recorder();
        // These coordinates differ from the GGA fix; the waypoint test expects the values from the
        // GGA.
        manager.requestRtcmUpdate(recorder, 31.2, 121.5, null);
        manager.sendGGA(GGA);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        return recorder;
    }

    @Test
    public void createsManagerAndRefusesEmptyArguments() throws Exception {
        assertTrue(manager("create-device", caster.getPort()) instanceof WzRtcmManagerImpl);
        // Each case blanks one of appKey, appSecret, deviceId and device type in turn; codes[i] is
        // the code expected for case i.
        String[][] cases = {{"", "s", "d", "t"}, {"k", "", "d", "t"}, {"k", "s", "", "t"}, {"k", "s", "d", ""}};
        int[] codes = {1023, 1024, 1026, 1025};
        for (int i = 0; i < cases.length; i++) {
            try {
                WzRtcmFactory.getWzRtcmManager(RuntimeEnvironment.getApplication(), cases[i][0], cases[i][1],
                        cases[i][2], cases[i][3], null);
                fail();
            } catch (WzException e) {
                assertEquals(codes[i], e.getCode());
            }
        }
    }

    @Test
    public void requestsCorrectionsAndSendsGga() throws Exception {
        WzRtcmManager manager = manager("flow-device", caster.getPort());
        final Recorder recorder = request(manager);
        await(() -> recorder.codes.contains(1021) && recorder.snippets.size() >= 3);
        assertTrue(recorder.codes.contains(1000));
        // Iterates a copy because the listener may still be adding, and iterating the synchronized
        // list without its lock can throw ConcurrentModificationException. Every snippet must
        // equal one whole caster frame.
        for (byte[] snippet : new ArrayList<>(recorder.snippets)) {
            boolean frame = false;
            for (byte[] f : caster.getFrames()) {
                frame |= Arrays.equals(f, snippet);
            }
            assertTrue(frame);
        }

        manager.sendGGA(GGA);
        await(() -> caster.getGgaLines().contains(GGA));
        final ShadowService shadow = PopApiServiceFactory.getInstance(Protocol.REST, TestHosts.APP_KEY,
                TestHosts.APP_SECRET, "flow-device", RuntimeEnvironment.getApplication()).getShadowService();
        JSONArray tracks = (JSONArray) shadow.queryTracks("flow-device", 0L, Long.MAX_VALUE, 1, 10).getData();
        // Exactly one track is expected, and no other test uses this device id.
        assertEquals(1, tracks.size());

        // the southern, western fix keeps its signs in the saved waypoint
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        await(() -> !((JSONArray) shadow.queryWaypoints("flow-device", 0L, Long.MAX_VALUE, 1, 10).getData()).isEmpty());
        JSONObject waypoint = ((JSONArray) shadow.queryWaypoints("flow-device", 0L, Long.MAX_VALUE, 1, 10).getData())
                .getJSONObject(0);
        // -(33 + 26.934/60) = -33.4489 and -(70 + 40.158/60) = -70.6693.
        assertEquals(-33.4489, waypoint.getDoubleValue("latitude"), 1e-4);
        assertEquals(-70.6693, waypoint.getDoubleValue("longitude"), 1e-4);
    }

    @Test
    public void removedListenerGetsNothingAndAccountIsShown() throws Exception {
        WzRtcmManager manager = manager("manage-device", caster.getPort());
        final Recorder recorder = request(manager);
        await(() -> recorder.snippets.size() >= 2);
        manager.removeUpdate(recorder);
        // The first 200 ms let any snippet already in flight land. Over the next 500 ms the caster
        // sends about ten frames at 50 ms each, and none of them may reach the removed listener.
        Thread.sleep(200);
        int count = recorder.snippets.size();
        Thread.sleep(500);
        assertEquals(count, recorder.snippets.size());

        WzRtcmAccount account = manager.getRtcmAccount();
        // The account the manager shows must match the one the gateway issued under that NTRIP
        // user name.
        GatewayStub.Account issued = gateway.findAccount(account.getWzNtripUserName());
        assertEquals(issued.password, account.getWzNtripPassword());
        assertEquals(DateFormatUtil.formatTime(issued.expireTime), account.getExpireTime());
        assertEquals("manage-device", account.getWzDeviceID());
    }

    @Test
    public void accountAndCasterRefusalsReachTheListener() throws Exception {
        // With a pool of 0 the gateway refuses allocation with 1016; the listener is expected to
        // get 1005.
        gateway.addApp(TestHosts.APP_KEY, TestHosts.APP_SECRET, 0);
        final Recorder noRoom = request(manager("no-room-device", caster.getPort()));
        await(() -> noRoom.codes.contains(1005));

        gateway.addApp(TestHosts.APP_KEY, TestHosts.APP_SECRET, TestHosts.POOL_SIZE);
        // A negative validity issues accounts that are already expired. The gateway answers 21106,
        // and the listener is expected to get 2010 and never 1000.
        gateway.setAccountValidity(-TestHosts.DAY, false);
        final Recorder expired = request(manager("expired-device", caster.getPort()));
        await(() -> expired.codes.contains(2010));
        assertFalse(expired.codes.contains(1000));

        gateway.setAccountValidity(TestHosts.DAY, true);
        // This caster checks accounts against its own gateway, which issued none, so it refuses
        // the account the main gateway issued; 1022 and 2011 are expected.
        CasterStub stranger = new CasterStub(0, new GatewayStub(0), MOUNT, Paths.get("stubs/caster/sample.rtcm3"), 50);
        final Recorder refused = request(manager("refused-device", stranger.getPort()));
        await(() -> refused.codes.contains(1022));
        assertTrue(refused.codes.contains(2011));
        stranger.stop();
    }

    @Test
    public void networkLossIsReportedAndTheRequestResumes() throws Exception {
        WzRtcmManager manager = manager("offline-device", caster.getPort());
        final Recorder recorder = new Recorder();
        TestHosts.reportNetwork(false);
        try {
            manager.requestRtcmUpdate(recorder, 31.2, 121.5, null);
            manager.sendGGA(GGA);
            // Seven one-second clock steps, each followed by 100 ms of real time for the manager's
            // threads to act.
            for (int i = 0; i < 7; i++) {
                ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
                Thread.sleep(100);
            }
            await(() -> recorder.codes.contains(1004));
            assertFalse(recorder.codes.contains(1000));
        } finally {
            // Restored in finally, so a failed assertion does not leave later tests offline.
            TestHosts.reportNetwork(true);
        }
        // Advances the clock on every poll until 1021 arrives once the network is back.
        await(() -> {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            return recorder.codes.contains(1021);
        });
    }

    @Test
    public void misuseIsReported() throws Exception {
        WzRtcmManager manager = manager("misuse-device", caster.getPort());
        try {
            manager.requestRtcmUpdate(null, 0, 0, null);
            fail();
        } catch (WzException e) {
            assertEquals(1031, e.getCode());
        }
        Recorder recorder = new Recorder();
        manager.requestRtcmUpdate(recorder, 31.2, 121.5, null);
        manager.sendGGA("");
        // Checked without waiting, because an empty GGA is expected to be reported at once.
        assertTrue(recorder.codes.contains(1011));

        manager.close();
        final WzRtcmManagerImpl impl = (WzRtcmManagerImpl) manager;
        // The test waits until state reaches 5 after close() and only then expects a new request
        // to be refused with 1030.
        await(() -> impl.state == 5);
        try {
            manager.requestRtcmUpdate(recorder, 0, 0, null);
            fail();
        } catch (WzException e) {
            assertEquals(1030, e.getCode());
        }
    }
}
