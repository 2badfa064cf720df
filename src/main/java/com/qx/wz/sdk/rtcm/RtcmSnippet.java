package com.qx.wz.sdk.rtcm;

/**
 * 一段差分数据: data 中自 offset 起的 length 个字节
 */
public final class RtcmSnippet {
    private final byte[] data;
    private final int offset;
    private final int length;

    public RtcmSnippet(byte[] data, int offset, int length) {
        this.data = data;
        this.offset = offset;
        this.length = length;
    }

    public final byte[] getData() {
        return data;
    }

    public final int getOffset() {
        return offset;
    }

    public final int getLength() {
        return length;
    }
}
