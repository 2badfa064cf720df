package com.cyrenex.android.common.beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.location.Location;
import android.os.Parcel;

import com.cyrenex.android.common.location.ExtendedLocation;
import com.cyrenex.android.common.util.LocUtil;
import com.cyrenex.android.common.util.NmeaLocationConversion;
import com.qx.wz.sdk.rtcm.WzRtcmCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Round trips the location beans through Parcel and clone, and checks code lookup and coordinate
 * helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationBeansTest {

    /**
     * Sets an original location and extras so both survive the round trips below.
     */
    private static WzOutLocation outLocation() {
        Location location = new Location("GGA");
        location.setLatitude(31.2);
        location.setLongitude(121.5);
        location.setTime(123456L);
        Location original = new Location("gps");
        original.setLatitude(30.0);
        Map<String, String> extras = new HashMap<>();
        extras.put(WzOutLocation.FIX_QUALITY, "4");
        WzOutLocation out = new WzOutLocation(location, original, extras);
        out.setTech(WzLocationTech.CHIP_DIFF.getId());
        out.setSolutionFlag(WzOutLocation.SolutionFlag.FIX);
        return out;
    }

    @Test
    public void outLocationSurvivesParcelAndClone() {
        WzOutLocation out = outLocation();
        Parcel parcel = Parcel.obtain();
        out.writeToParcel(parcel, 0);
        // The parcel must be rewound before it is read back.
        parcel.setDataPosition(0);
        WzOutLocation back = WzOutLocation.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals("GGA", back.getProvider());
        assertEquals(31.2, back.getLatitude(), 1e-9);
        assertEquals(121.5, back.getLongitude(), 1e-9);
        assertEquals(123456L, back.getTime());
        assertEquals("4", back.getExtraMap().get(WzOutLocation.FIX_QUALITY));
        assertEquals(30.0, back.getOriginalLocation().getLatitude(), 1e-9);

        // The clone must not share the extras map or the original location: changing the copy
        // leaves out unchanged.
        WzOutLocation copy = (WzOutLocation) out.clone();
        copy.getExtraMap().put(WzOutLocation.FIX_QUALITY, "1");
        copy.getOriginalLocation().setLatitude(1.0);
        assertEquals("4", out.getExtraMap().get(WzOutLocation.FIX_QUALITY));
        assertEquals(30.0, out.getOriginalLocation().getLatitude(), 1e-9);
        assertEquals(121.5, copy.getLongitude(), 1e-9);
    }

    @Test
    public void extendedLocationClonesAndSurvivesParcel() {
        ExtendedLocation location = new ExtendedLocation("indoor");
        location.setLatitude(31.2);
        location.setTime(5000L);
        location.setBuildingIds(new ArrayList<>(Arrays.asList("b1", "b2")));
        // The building id list is copied: equal to the source but not the same object.
        ExtendedLocation copy = (ExtendedLocation) location.clone();
        assertEquals(31.2, copy.getLatitude(), 1e-9);
        assertEquals(location.getBuildingIds(), copy.getBuildingIds());
        assertNotSame(location.getBuildingIds(), copy.getBuildingIds());
        // An indoor location that was never set stays null after clone and parcel.
        assertNull(copy.getIndoorLocation());

        Parcel parcel = Parcel.obtain();
        location.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        ExtendedLocation back = ExtendedLocation.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(31.2, back.getLatitude(), 1e-9);
        assertEquals(5000L, back.getTime());
        assertEquals(location.getBuildingIds(), back.getBuildingIds());
        assertNull(back.getIndoorLocation());
    }

    @Test
    public void codesAndCoordinates() {
        // A known code maps to its constant; an unknown one gives null.
        assertSame(WzRtcmCode.QXWZ_STATUS_NTRIP_RTCM_SUCCESS, WzRtcmCode.getWzRtcmCode(1021));
        assertNull(WzRtcmCode.getWzRtcmCode(99999));

        // NMEA ddmm.mmmm to degrees: "3112.3456" is 31 + 12.3456 / 60 = 31.20576.
        assertEquals(31 + 12.3456 / 60, NmeaLocationConversion.nmeaToDot("3112.3456"), 1e-9);
        // Malformed or empty input gives -1 rather than throwing.
        assertEquals(-1.0, NmeaLocationConversion.nmeaToDot("31x2"), 0);
        assertEquals(-1.0, NmeaLocationConversion.nmeaToDot(""), 0);

        // one degree of arc on a sphere of radius 6378137 m, across the equator and across the meridian
        double degree = Math.PI * 6378137 / 180;
        assertEquals(2 * degree, LocUtil.lantitudeLongitudeDist(0, -1, 0, 1), 1e-3);
        assertEquals(2 * degree, LocUtil.lantitudeLongitudeDist(-1, 0, 1, 0), 1e-3);
        assertEquals(degree, LocUtil.lantitudeLongitudeDist(120, 0, 121, 0), 1e-3);
    }
}
