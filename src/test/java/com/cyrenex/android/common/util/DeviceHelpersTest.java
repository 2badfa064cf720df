package com.cyrenex.android.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.cyrenex.android.common.eventbus.FlowEvent;
import com.cyrenex.android.common.eventbus.PopEventBus;
import com.qx.wz.TestHosts;
import com.qx.wz.util.WzUtils;
import com.qx.wz.util.internal.CommonUtils;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Covers device and app info helpers, ObjectPool, ConditionsTrueDo, the event bus and toasts.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceHelpersTest {

    /** Keeps the flow events posted on the SDK's bus. */
    public static final class FlowEvents {
        final List<FlowEvent> events = new ArrayList<>();

        @Subscribe
        public void onEvent(FlowEvent event) {
            events.add(event);
        }
    }

    @Test
    public void deviceAndAppInfo() {
        Context context = RuntimeEnvironment.getApplication();
        // Lowercase hex of the MD5 of "abc".
        assertEquals("900150983cd24fb0d6963f7d28e17f72", CommonUtils.md5("abc"));
        // Both md5 helpers must agree on non-ASCII input.
        assertEquals(CommonUtils.md5("定位"), PublicLib.md5("定位"));
        assertEquals(context.getPackageName(), PublicLib.getAppPackageName(context));
        assertEquals("1.0.0", PublicLib.getVersionName(context));
        assertFalse(PublicLib.isLocationMock(context));

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Both 46000 and 46002 give the same name; an empty operator gives "unknow" exactly as
        // returned.
        String[][] operators = {{"46000", "China Mobile"}, {"46002", "China Mobile"}, {"46001", "China Unicom"},
                {"46003", "China Telecom"}, {"", "unknow"}};
        for (String[] operator : operators) {
            shadowOf(tm).setSimOperator(operator[0]);
            assertEquals(operator[1], WzUtils.getOperator(context));
        }
        int[] types = {TelephonyManager.PHONE_TYPE_CDMA, TelephonyManager.PHONE_TYPE_GSM,
                TelephonyManager.PHONE_TYPE_SIP, TelephonyManager.PHONE_TYPE_NONE};
        String[] names = {"CDMA", "GSM", "SIP", "NONE"};
        for (int i = 0; i < types.length; i++) {
            shadowOf(tm).setPhoneType(types[i]);
            assertEquals(names[i], WzUtils.getPhoneType(context));
        }

        // The track id is positive and repeated calls return the same value.
        long trackId = CommonUtils.generateTrackId();
        assertTrue(trackId > 0);
        assertEquals(trackId, CommonUtils.generateTrackId());

        // Both network helpers must follow the same active network state.
        TestHosts.setNetwork(false);
        assertFalse(WzUtils.isNetworkAvailable(context) || PublicLib.isNetworkAvailable(context));
        TestHosts.setNetwork(true);
        assertTrue(WzUtils.isNetworkAvailable(context) && PublicLib.isNetworkAvailable(context));
    }

    @Test
    public void objectPoolReusesUpToItsSize() {
        ObjectPool<StringBuilder> pool = new ObjectPool<>(1);
        StringBuilder first = pool.get(StringBuilder.class);
        StringBuilder second = pool.get(StringBuilder.class);
        assertNotSame(first, second);
        // With size 1 only the last released object is kept: second is returned, and first is
        // gone, so the next get builds a new one.
        pool.release(first);
        pool.release(second);
        assertSame(second, pool.get(StringBuilder.class));
        assertNotSame(first, pool.get(StringBuilder.class));
    }

    @Test
    public void conditionsHoldParamsUntilTheFlagIsSet() {
        final List<Integer> got = new ArrayList<>();
        // Before the flag is set only the last 2 params are held: adding 1, 2, 3 keeps [2, 3].
        // Setting the flag hands them over, and later adds pass straight through, giving [2, 3,
        // 4].
        ConditionsTrueDo<Integer> conditions = new ConditionsTrueDo<>(2, got::add);
        conditions.add(1);
        conditions.add(2);
        conditions.add(3);
        assertTrue(got.isEmpty());
        conditions.setFlag(true);
        conditions.add(4);
        assertEquals(List.of(2, 3, 4), got);
    }

    @Test
    public void debugPostsFlowEventsAndToastsShow() {
        FlowEvents events = new FlowEvents();
        PopEventBus.getDefault().register(events);
        // A string posts an event of type 1 whose message ends with a newline.
        PopEventBus.debug("ntrip connected");
        // A throwable posts its class name and message.
        PopEventBus.debug(new IllegalStateException("broken"));
        PopEventBus.getDefault().unregister(events);
        assertEquals(1, events.events.get(0).getType());
        assertEquals("ntrip connected\n", events.events.get(0).getMessage());
        assertTrue(events.events.get(1).getMessage().contains("IllegalStateException: broken"));

        ToastUtils.showToast(RuntimeEnvironment.getApplication(), "now");
        assertEquals("now", ShadowToast.getTextOfLatestToast());
        // With a handler the toast shows only after the main looper runs.
        ToastUtils.showToast(RuntimeEnvironment.getApplication(), "later", new Handler(Looper.getMainLooper()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("later", ShadowToast.getTextOfLatestToast());

        ErrorHandler.init(RuntimeEnvironment.getApplication());
        // The toast text is the message, ":" and the exception's message, posted to the main
        // looper.
        ErrorHandler.handleError("call failed", new IllegalStateException("offline"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("call failed:offline", ShadowToast.getTextOfLatestToast());
    }
}
