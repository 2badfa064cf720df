package com.cyrenex.android.common.util;

public enum LocationEnum {

    LOCATION_OUTDOOR(1);

    private final int value;

    LocationEnum(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
