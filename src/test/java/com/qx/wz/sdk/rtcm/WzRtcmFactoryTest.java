package com.qx.wz.sdk.rtcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.qx.wz.exception.WzException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WzRtcmFactoryTest {

    @Test
    public void emptyAppKeyIsRefused() {
        try {
            WzRtcmFactory.getWzRtcmManager(RuntimeEnvironment.getApplication(), "", "secret", "dev", "type", null);
            fail();
        } catch (WzException e) {
            assertEquals(1023, e.getCode());
        }
    }
}
