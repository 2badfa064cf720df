/*
 * Maps the numeric codes reported by the server or carried in WzException to named constants, and
 * maps a number back to its constant.
 */
package com.qx.wz.pop.common;

public enum ServerErrorCode {
    LOG_INFO_TYPE_NOT_EXIST(100),
    LOG_INFO_ALREADY_EXIST(101),
    LOG_INFO_SAVE_ERROR(102),
    MAX_NTRIP_USER_NUM_ERROR(120),
    POP_USER_ID_NOT_MACTH_APP_ID(121),
    TRACK_ID_NOT_EXIST(140),
    FAIL_TO_GET_SERVER_CONFIG_ERROR(150),
    CLIENT_CREATE_DUPLICATE_ENTITY(160),
    CLIENT_CREATE_DUPLICATE_CONFIG(161),
    CLIENT_NOT_EXISTED_ENTITY(162),
    SERVER_DB_ERROR(600),
    RESULT_IS_NULL(300),
    DATA_NOT_EXISTS(301),
    DUPLICATE_ENTRY(302),
    MISSING_PARAM(400),
    INVALID_PARAM(401),
    NO_PERMISSION(403),
    INTERNAL_ERROR(500),
    UNKNOWN_ERROR(501),
    SERVER_ERROR(502);

    private ServerErrorCode(int code) {
        this.code = code;
    }


    /**
     * Linear scan over values() that does not depend on declaration order; the codes are distinct,
     * so at most one matches, e.g. 150 gives FAIL_TO_GET_SERVER_CONFIG_ERROR while an unlisted
     * code such as 999 gives null.
     */
    public static ServerErrorCode getServerErrorCode(int code) {

        for (ServerErrorCode codeTmp : ServerErrorCode.values()) {
            if (code == codeTmp.getCode()) {
                return codeTmp;
            }
        }

        return null;
    }

    public final int getCode() {
        return code;
    }

    private int code;
}
