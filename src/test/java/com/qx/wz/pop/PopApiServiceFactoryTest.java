package com.qx.wz.pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyrenex.android.net.FeedbackCallback;
import com.cyrenex.android.net.POPClient;
import com.cyrenex.android.net.POPClientPolicy;
import com.cyrenex.android.net.UserTokenProvider;
import com.cyrenex.android.net.annotation.API;
import com.cyrenex.android.net.annotation.APIParameter;
import com.qx.wz.TestHosts;
import com.qx.wz.exception.WzException;
import com.qx.wz.pop.common.ServerErrorCode;
import com.qx.wz.pop.rpc.apiService.ShadowService;
import com.qx.wz.pop.rpc.common.Protocol;
import com.qx.wz.pop.rpc.dto.Entity;
import com.qx.wz.pop.rpc.dto.OrganizationDO;
import com.qx.wz.pop.rpc.dto.Track;
import com.qx.wz.pop.rpc.result.Result;
import com.qx.wz.pop.util.ApiCommonUtils;
import com.qx.wz.pop.util.ApiResultUtil;
import com.qx.wz.pop.util.DefResultUtil;
import com.qx.wz.pop.util.GLocationResultUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Every test talks to TestHosts' gateway, either through the factory or through a POPClient;
 * "pop-device" is the device id both setUp and clientFor sign with.
 */
@RunWith(RobolectricTestRunner.class)
public class PopApiServiceFactoryTest {

    /** An API declared by the caller, asked for through the string protocol or asynchronously. */
    public interface TrackQueries {
        @API(value = "sdk.track.queryTracks")
        Result queryTracks(@APIParameter("deviceId") String deviceId);

        /**
         * Same API name as the method above; this callback form returns a Future and is the one
         * asyncSendDeliversToTheCallback calls.
         */
        @API(value = "sdk.track.queryTracks")
        Future<Result> queryTracks(@APIParameter("deviceId") String deviceId, FeedbackCallback<Result> callback);
    }

    private PopApiServiceFactory factory;

    @Before
    public void setUp() throws Exception {
        TestHosts.gateway();
        factory = PopApiServiceFactory.getInstance(Protocol.REST, TestHosts.APP_KEY, TestHosts.APP_SECRET, "pop-device",
                RuntimeEnvironment.getApplication());
    }

    /**
     * Builds a REST client with keys of the caller's choosing, so a test can sign with a wrong
     * secret or an unregistered appKey; the fields are set on a clone, not on CLIENT_POLICY
     * itself.
     */
    private static ShadowService clientFor(String appKey, String appSecret) {
        POPClientPolicy policy = POPClientPolicy.CLIENT_POLICY.clone();
        policy.appKey = appKey;
        policy.appSecret = appSecret;
        policy.deviceId = "pop-device";
        policy.protocol = Protocol.REST.getProtocolName();
        return new POPClient(RuntimeEnvironment.getApplication(), policy).getProxy(ShadowService.class);
    }

    @Test
    public void signedUploadIsStoredAndQueried() throws Exception {
        ShadowService shadow = factory.getShadowService();
        Track track = new Track(TestHosts.APP_KEY, "pop-device", 42L, 1000L, "ANDROID_RTCM_SDK", "2.1.7", "Android",
                "15", "model", null, "{}");
        assertEquals(0, shadow.uploadTrack(track).getCode());

        // The window from 0 to Long.MAX_VALUE takes in any time, so only the device id and the
        // page (page 1, size 10) narrow the result.
        Result result = shadow.queryTracks("pop-device", 0L, Long.MAX_VALUE, 1, 10);
        assertEquals(0, result.getCode());
        List<Track> tracks = JSON.parseArray(result.getData().toString(), Track.class);
        assertEquals(1, tracks.size());
        assertEquals(42L, tracks.get(0).getTid());
        assertEquals("2.1.7", tracks.get(0).getSdkVersion());
    }

    @Test
    public void genericApisCreateAndQuery() throws Exception {
        ApiResultUtil.checkApiResult(factory.getGLSdkService().createEntity(new Entity()));
        Result queried = factory.getGLSdkService().queryEntitiesByApp(1, 10);
        List<Entity> entities = ApiCommonUtils.getEntitiesFromResult(queried);
        assertTrue(entities.size() >= 1);

        Long id = ApiCommonUtils.getIdFromResult(factory.getDefSdkService().addOrganization(new OrganizationDO()));
        assertEquals(0, factory.getDefSdkService().queryOrganizationById(id).getCode());
        assertEquals(0, factory.getDefSdkService().deleteOrganizationById(id).getCode());
        // The id was deleted on the line above, so the second delete finds nothing and is expected
        // to answer code 301 rather than throw.
        assertEquals(301, factory.getDefSdkService().deleteOrganizationById(id).getCode());
    }

    @Test
    public void clientKeepsItsPolicyAndItsProxyAnswersObjectMethods() {
        POPClientPolicy policy = POPClientPolicy.CLIENT_POLICY.clone();
        policy.userTokenProvider = new UserTokenProvider() { };
        POPClient client = new POPClient(RuntimeEnvironment.getApplication(), policy);
        // The client must keep the very provider object it was given.
        assertSame(policy.userTokenProvider, client.policy.userTokenProvider);

        ShadowService shadow = client.getProxy(ShadowService.class);
        // A proxy equals itself only; another proxy of the same interface, taken from the factory,
        // is not equal to it.
        assertTrue(shadow.equals(shadow) && !shadow.equals(factory.getShadowService()));
        assertEquals(shadow.hashCode(), shadow.hashCode());
        assertTrue(shadow.toString().contains("APIProxy"));
    }

    @Test
    public void wrongSecretIsRefusedAndUnknownKeyIs404() throws Exception {
        try {
            clientFor(TestHosts.APP_KEY, "wrong-secret").uploadTrack(new Track());
            fail();
        } catch (Exception e) {
            // A bad signature surfaces as an exception two causes deep whose text carries
            // "HTTP_STATUS  403", with two spaces.
            assertTrue(String.valueOf(e.getCause().getCause()).contains("HTTP_STATUS  403"));
        }
        // An unknown appKey, by contrast, is expected to come back as a Result with code 404 and
        // not as an exception.
        Result unknown = clientFor("no-such-app", "secret").uploadTrack(new Track());
        assertEquals(404, unknown.getCode());
    }

    @Test
    public void stringProtocolHandsOnTheRawReply() throws Exception {
        // The returned factory is not kept; the assertions below expect the factory from setUp to
        // hand back the raw reply string after this call.
        PopApiServiceFactory.getInstance(Protocol.STRING, TestHosts.APP_KEY, TestHosts.APP_SECRET, "pop-device",
                RuntimeEnvironment.getApplication());
        Result raw = factory.getService(TrackQueries.class).queryTracks("nobody");
        // With the string protocol the data is the whole JSON reply, so code and data are read out
        // of it here; nothing was stored for "nobody", so data is empty.
        JSONObject reply = JSON.parseObject((String) raw.getData());
        assertEquals(0, reply.getIntValue("code"));
        assertEquals(0, reply.getJSONArray("data").size());
    }

    @Test
    public void asyncSendDeliversToTheCallback() throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<Result> body = new AtomicReference<>();
        POPClientPolicy policy = POPClientPolicy.CLIENT_POLICY.clone();
        policy.appKey = TestHosts.APP_KEY;
        policy.appSecret = TestHosts.APP_SECRET;
        policy.deviceId = "pop-device";
        policy.protocol = Protocol.REST.getProtocolName();
        TrackQueries queries = new POPClient(RuntimeEnvironment.getApplication(), policy).getProxy(TrackQueries.class);
        queries.queryTracks("nobody", new FeedbackCallback<Result>() {
            public void feedbackHeader(String key, String value) {
            }

            public void feedbackBody(Result result) {
                body.set(result);
                done.countDown();
            }

            // failed() releases the latch too, so a failed call ends the wait at once and shows up
            // as a null body below, not as a ten-second timeout.
            public void failed(Throwable e) {
                done.countDown();
            }

            public void cancelled() {
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(0, body.get().getCode());
    }

    @Test
    public void apiResultCodesMapToServerErrors() {
        // Each pair is {code handed to checkApiResult, code the WzException must carry}. For
        // example, -500, -1 and 5001 all map to 500, and the unlisted 7777 maps to 501.
        int[][] cases = {{-500, 500}, {-1, 500}, {5001, 500}, {2001, 140}, {4001, 400}, {1016, 120}, {1009, 121},
                {1031, 102}, {1032, 100}, {1030, 101}, {7777, 501}};
        for (int[] c : cases) {
            try {
                ApiResultUtil.checkApiResult(c[0], "m");
                // fail() throws an AssertionError, which the WzException catch does not take, so a
                // code that passes ends the test with that code as the message.
                fail("" + c[0]);
            } catch (WzException e) {
                assertEquals(c[1], e.getCode());
            }
        }
        try {
            ApiResultUtil.checkApiResult(null);
            fail();
        } catch (WzException e) {
            assertEquals(ServerErrorCode.RESULT_IS_NULL.getCode(), e.getCode());
        }
        try {
            // DefResultUtil is expected to pass this code through unchanged: 21002 in, 21002 out.
            DefResultUtil.checkApiResult(21002, "m");
            fail();
        } catch (WzException e) {
            assertEquals(21002, e.getCode());
        }
        try {
            GLocationResultUtil.checkApiResult(null);
            fail();
        } catch (WzException e) {
            assertEquals(ServerErrorCode.RESULT_IS_NULL.getCode(), e.getCode());
        }
        // A fresh Result must pass the check and keep null data.
        Result ok = new Result();
        try {
            ApiResultUtil.checkApiResult(ok);
        } catch (WzException e) {
            fail();
        }
        assertNull(ok.getData());
    }
}
