package com.qx.wz.sdk.rtcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.qx.wz.TestHosts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.GatewayStub;

@RunWith(RobolectricTestRunner.class)
public class SdkLogUploaderTest {

    @Test
    public void addLogReachesTheGateway() throws Exception {
        final GatewayStub gateway = TestHosts.gateway();
        new SdkLogUploader(TestHosts.APP_KEY, TestHosts.APP_SECRET, "log-device", RuntimeEnvironment.getApplication())
                .addLog("log-device", "android_warning", "stack trace", "ANDROID_RTCM_SDK");
        // The test polls the gateway until the item arrives, because the upload is not finished
        // when addLog returns.
        TestHosts.await(() -> !gateway.stored("logInfo").isEmpty());

        JSONObject log = gateway.stored("logInfo").get(0);
        assertEquals("log-device", log.getString("deviceId"));
        assertEquals(TestHosts.APP_KEY, log.getString("appKey"));
        assertEquals("android_warning", log.getString("logType"));
        assertEquals("stack trace", log.getString("logContent"));
        assertTrue(log.getString("extras").startsWith("ntrip=0,rtcm ANDROID_RTCM_SDK"));
        // logTime is a yyyyMMddHHmmss number. This bound is about 2e13, above any present
        // millisecond count (about 1.7e12), so a millisecond time would fail here.
        assertTrue(log.getLongValue("logTime") > 20000101000000L);
    }
}
