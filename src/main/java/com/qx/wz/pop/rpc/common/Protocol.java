package com.qx.wz.pop.rpc.common;

public enum Protocol {
    REST("rest"),
    STRING("string");

    private String protocolName;

    Protocol(String protocolName) {
        this.protocolName = protocolName;
    }

    public final String getProtocolName() {
        return protocolName;
    }
}
