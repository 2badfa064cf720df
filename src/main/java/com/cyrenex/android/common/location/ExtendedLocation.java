/*
 * Extends Location with indoor-positioning data such as building ids and name, floor, signal
 * strength and several timestamps, and makes it Parcelable and cloneable. writeToParcel writes the
 * provider, then the base Location fields through writeLocation, then the extra fields in a fixed
 * order. CREATOR reads them back in exactly that order, so a field added to one side must be added
 * to the other at the same position. clone builds a new object field by field and copies the
 * building id list and nested indoor location rather than sharing them.
 */
package com.cyrenex.android.common.location;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.cyrenex.android.common.util.LocationEnum;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * a class implement the method of inherit of Location and Parcelable </br>
 * 
 * 增加字段有定位类型、模式与信号强度、采集时间，以及建筑物id、名称、楼层等
 *
 */
public final class ExtendedLocation extends Location implements Parcelable {

    /**
     * Outdoor type, mode 1 and signal strength -9999 hold until a setter or a parcel read replaces
     * them.
     */
    private int locationType = LocationEnum.LOCATION_OUTDOOR.getValue();

    private int mode = 1;

    private int signalStrength = -9999;

    /** 采集时间 */
    private long scanTime;

    /** 建筑物名称 */
    private String buildingName;

    /**
     * Has no setter here; it is filled only when reading a parcel and copied by clone.
     */
    private Location indoorLocation;

    /** 定位时间 */
    private long indoorTime;

    /**
     * May be null on a new object; writeToParcel sends null as an empty list, so it arrives
     * non-null after a round trip.
     */
    private List<String> buildingIds;

    /** 上报时间 */
    private long uploadTime;

    /** 楼层 */
    private int floor;

    public ExtendedLocation(String provider) {

        super(provider);
    }

    public final Location getIndoorLocation() {
        return indoorLocation;
    }

    public final void setScanTime(long scanTime) {
        this.scanTime = scanTime;
    }

    public final void setIndoorTime(long indoorTime) {
        this.indoorTime = indoorTime;
    }

    public final List<String> getBuildingIds() {
        return buildingIds;
    }

    public final void setBuildingIds(List<String> buildingIds) {
        this.buildingIds = buildingIds;
    }

    public final void setUploadTime(long uploadTime) {
        this.uploadTime = uploadTime;
    }

    public final void setBuildingName(String buildingName) {
        this.buildingName = buildingName;
    }

    public final void setFloor(int floor) {
        this.floor = floor;
    }

    public final void setLocationType(int locationType) {
        this.locationType = locationType;
    }

    public final void setMode(int mode) {
        this.mode = mode;
    }

    public final void setSignalStrength(int signalStrength) {
        this.signalStrength = signalStrength;
    }

    /**
     * getMethod throws when the runtime lacks getElapsedRealtimeNanos, so the catch leaves that
     * long out entirely. readLocationFields probes the matching setter the same way, which keeps
     * later fields aligned when both ends run on the same platform.
     */
    private static void writeLocation(Parcel dest, Location location) {
        dest.writeLong(location.getTime());
        try {
            Method m = location.getClass().getMethod("getElapsedRealtimeNanos");
            if (m != null) {
                dest.writeLong(location.getElapsedRealtimeNanos());
            }
        } catch (Exception e) {
        }
        dest.writeDouble(location.getLatitude());
        dest.writeDouble(location.getLongitude());
        dest.writeDouble(location.getAltitude());
        dest.writeFloat(location.getSpeed());
        dest.writeFloat(location.getBearing());
        dest.writeFloat(location.getAccuracy());
        dest.writeBundle(location.getExtras());
    }

    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getProvider());
        writeLocation(dest, this);

        dest.writeInt(locationType);
        dest.writeInt(mode);
        dest.writeInt(signalStrength);
        dest.writeLong(scanTime);
        dest.writeString(buildingName);

        // writeParcelable accepts null, so a missing indoor location comes back as null.
        dest.writeParcelable(indoorLocation, flags);

        dest.writeLong(indoorTime);

        if (buildingIds == null) {
            dest.writeStringList(new ArrayList<String>());
        } else {
            dest.writeStringList(buildingIds);
        }

        dest.writeLong(uploadTime);
        dest.writeInt(floor);
    }

    /**
     * Mirrors writeToParcel: provider first, then base fields, then the extra fields in identical
     * order.
     */
    public static final Parcelable.Creator<ExtendedLocation> CREATOR =
        new Parcelable.Creator<ExtendedLocation>() {
            private void readLocationFields(ExtendedLocation status, Parcel input) {
                status.setTime(input.readLong());
                try {
                    Method m = status.getClass().getMethod("setElapsedRealtimeNanos", long.class);
                    if (m != null) {
                        status.setElapsedRealtimeNanos(input.readLong());
                    }
                } catch (Exception e) {
                }
                status.setLatitude(input.readDouble());
                status.setLongitude(input.readDouble());
                status.setAltitude(input.readDouble());
                status.setSpeed(input.readFloat());
                status.setBearing(input.readFloat());
                status.setAccuracy(input.readFloat());
                status.setExtras(input.readBundle());
            }

            private ExtendedLocation readFromParcel(Parcel input) {
                ExtendedLocation status = new ExtendedLocation(input.readString());
                readLocationFields(status, input);

                status.setLocationType(input.readInt());
                status.setMode(input.readInt());
                status.setSignalStrength(input.readInt());
                status.setScanTime(input.readLong());
                status.setBuildingName(input.readString());

                // Assigned directly because there is no setter; Location's class loader is used to
                // rebuild the nested parcelable.
                status.indoorLocation = input.readParcelable(Location.class.getClassLoader());

                status.setIndoorTime(input.readLong());
                // readStringList fills an existing list rather than returning one, so a list is
                // created first; on a freshly built object buildingIds is always null here.
                if (status.getBuildingIds() == null) {
                    status.setBuildingIds(new ArrayList<String>());
                }
                input.readStringList(status.getBuildingIds());

                status.setUploadTime(input.readLong());
                status.setFloor(input.readInt());

                return status;

            }

            public final ExtendedLocation createFromParcel(Parcel in) {
                return readFromParcel(in);
            }

            public final ExtendedLocation[] newArray(int size) {
                return new ExtendedLocation[size];
            }
        };

    /**
     * Copies only the base fields listed here from source into location; elapsed realtime is
     * skipped silently when the setter is unavailable.
     */
    private static void copyLocation(Location location, Location source) {
        location.setTime(source.getTime());
        try {
            Method m = location.getClass().getMethod("setElapsedRealtimeNanos", long.class);
            if (m != null) {
                location.setElapsedRealtimeNanos(source.getElapsedRealtimeNanos());
            }
        } catch (Exception e) {
        }
        location.setLatitude(source.getLatitude());
        location.setLongitude(source.getLongitude());
        location.setAltitude(source.getAltitude());
        location.setSpeed(source.getSpeed());
        location.setBearing(source.getBearing());
        location.setAccuracy(source.getAccuracy());
        location.setExtras(source.getExtras());
    }

    @Override
    public final Object clone() {
        ExtendedLocation loc = new ExtendedLocation(getProvider());
        copyLocation(loc, this);
        loc.locationType = locationType;

        loc.mode = mode;
        loc.signalStrength = signalStrength;

        loc.scanTime = scanTime;
        loc.buildingName = buildingName;

        if (indoorLocation != null) {
            Location tmp = new Location(indoorLocation.getProvider());
            copyLocation(tmp, indoorLocation);
            loc.indoorLocation = tmp;
        }
        loc.indoorTime = indoorTime;

        if (buildingIds != null) {
            List<String> clonedList = new ArrayList<String>(buildingIds);
            loc.buildingIds = clonedList;
        }
        loc.uploadTime = uploadTime;
        loc.floor = floor;

        return loc;
    }
}
