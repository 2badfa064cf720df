/*
 * Labels network traffic direction, inbound or outbound, with separate NTRIP variants.
 */
package com.qx.wz.dataservice.common;

public enum NetworkFlowType {
    IN,
    OUT,
    IN_NTRIP,
    OUT_NTRIP
}
