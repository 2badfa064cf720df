/*
 * Ranks cloud log severity with ascending integers, DEBUG lowest at 1, ERROR highest at 4.
 */
package com.qx.wz.dataservice.common;

public enum CloudLogLevel {
    DEBUG(1),
    INFO(2),
    WARNING(3),
    ERROR(4);

    private int value;

    CloudLogLevel(int value) {
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }

}
