package com.qx.wz.pop.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.qx.wz.TestHosts;
import com.qx.wz.exception.WzException;
import com.qx.wz.pop.PopApiServiceFactory;
import com.qx.wz.pop.rpc.common.Protocol;
import com.qx.wz.pop.rpc.dto.ServerConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import stubs.GatewayStub;

@RunWith(RobolectricTestRunner.class)
public class ServerConfigServiceTest {
    private GatewayStub gateway;
    private PopApiServiceFactory factory;

    @Before
    public void setUp() throws Exception {
        gateway = TestHosts.gateway();
        factory = PopApiServiceFactory.getInstance(Protocol.REST, TestHosts.APP_KEY, TestHosts.APP_SECRET, "config-device",
                RuntimeEnvironment.getApplication());
    }

    /**
     * Runs call and requires a WzException with exactly this code. If call returns normally,
     * fail() throws an AssertionError, which the catch does not take.
     */
    private static void assertCode(int code, Callable<?> call) throws Exception {
        try {
            call.call();
            fail();
        } catch (WzException e) {
            assertEquals(code, e.getCode());
        }
    }

    @Test
    public void configComesFromTheGatewayThenFromTheCache() throws Exception {
        // The config is registered before the first read, so that read must reach the gateway.
        gateway.putServerConfig("config-device", TestHosts.APP_KEY, "ANDROID_RTCM_SDK", "{\"sendGGASendTime\":7}");
        ServerConfigService service = factory.getServerConfigService();
        ServerConfig first = (ServerConfig) service.getConfigByAllConditions("config-device", TestHosts.APP_KEY,
                "ANDROID_RTCM_SDK", ServerConfig.class);
        assertEquals(7, first.getSendGGASendTime());

        // After the gateway's copy changes to 9, the cached read must still give 7, and only the
        // read without cache sees 9.
        gateway.putServerConfig("config-device", TestHosts.APP_KEY, "ANDROID_RTCM_SDK", "{\"sendGGASendTime\":9}");
        assertEquals(7, service.getServerConfig("config-device", TestHosts.APP_KEY, "ANDROID_RTCM_SDK").getSendGGASendTime());
        assertEquals(9, service.getServerConfigWithoutCache("config-device", TestHosts.APP_KEY, "ANDROID_RTCM_SDK")
                .getSendGGASendTime());
        assertNotNull(factory.getAlgServerConfigService().getServerConfig("config-device", TestHosts.APP_KEY,
                "ANDROID_RTCM_SDK"));
    }

    @Test
    public void missingConfigAndNullParametersAreRefused() throws Exception {
        final ServerConfigService service = factory.getServerConfigService();
        final AlgServerConfigService alg = factory.getAlgServerConfigService();
        // No config is registered for this sdk type; both services are expected to turn that into
        // code 150.
        assertCode(150, () -> service.getConfigBySdkType("NO_SUCH_SDK", ServerConfig.class));
        assertCode(150, () -> alg.getServerConfigBySdkType("NO_SUCH_SDK"));
        // A null appKey or sdkType is expected to be refused with 400 before any answer is used.
        assertCode(400, () -> service.getConfigByAppKeyAndSdkType(null, "ANDROID_RTCM_SDK", ServerConfig.class));
        assertCode(400, () -> alg.getServerConfig("config-device", TestHosts.APP_KEY, null));
    }
}
