package com.qx.wz.exception;

public class WzException extends Exception {

    private final int code;

    public WzException(int code, String message) {
        super(message);
        this.code = code;
    }

    public final int getCode() {
        return code;
    }
}
