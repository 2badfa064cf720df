/*
 * Lists the status codes the RTCM SDK reports, each pairing a numeric code with an English
 * message. The constants fall into groups: SDK-added codes from 10001, NTRIP connection and
 * initialization states from 1000, interface states from 1030, and open API results from 2001.
 * getWzRtcmCode turns a numeric code back into its constant by a linear search.
 */
package com.qx.wz.sdk.rtcm;

public enum WzRtcmCode {

    /**=====================SDK内新增状态码, 改代码码<50000 ===========================**/
    QXWZ_STATUS_CHANGE_RTK_TO_RTD(10001, "Change Rtk To Rtd"),
    /**
     * Codes 10001 to 10003 sit above every other code in this enum, so lookups never confuse them
     * with the 1000s and 2000s groups.
     */
    QXWZ_STATUS_CHANGE_HOST_FAILURE(10002, "Change Host Failure"),
    QXWZ_STATUS_ALREADY_USE_RTD(10003, "Already Use Rtd"),

    /**=====================Ntrip服务状态码===========================**/

    /**Ntrip连接成功*/
    QXWZ_STATUS_NTRIP_CONNECTED(1000, "Ntrip Connected"),
    /**Ntrip连接断开*/
    QXWZ_STATUS_NTRIP_DISCONNECTED(1001, "Ntrip Disconnected"),
    /**Appkey验证失败*/
    QXWZ_STATUS_APPKEY_IDENTIFY_FAILURE(1002, "Appkey Identify Failure"),
    /**Appkey验证成功*/
    QXWZ_STATUS_APPKEY_IDENTIFY_SUCCESS(1003, "Appkey Identify Success"),
    /**网络不可用*/
    QXWZ_STATUS_NETWORK_UNAVAILABLE(1004, "Network Unavailable"),
    /**Ntrip用户超过最大数限制*/
    QXWZ_STATUS_NTRIP_USER_MAX(1005, "Ntrip User Max"),
    /**Ntrip用户被删除或不存在*/
    QXWZ_STATUS_NTRIP_USER_NOT_EXIST(1006, "Ntrip User Not Exist"),
    /**Ntrip用户验证成功*/
    QXWZ_STATUS_NTRIP_USER_IDENTIFY_SUCCESS(1007, "Ntrip User Identify Success"),
    /**无效的GGA*/
    QXWZ_STATUS_ILLEGAL_GGA(1011, "Illegal GGA"),
    /**GGA发送超时*/
    QXWZ_STATUS_GGA_SEND_TIMEOUT(1012, "GGA Send Timeout"),
    /**正在连接Ntrip*/
    QXWZ_STATUS_NTRIP_CONNECTING(1013, "Ntrip Connecting"),
    /**正在接收差分数据*/
    QXWZ_STATUS_NTRIP_RECEIVING_DATA(1014, "Ntrip Receiving Data"),
    /**qx_init appkey为空*/
    QXWZ_STATUS_ILLEGAL_APP_KEY(1015, "Illegal App Key"),
    /**qx_init app secret为空*/
    QXWZ_STATUS_ILLEGAL_APP_SECRET(1016, "Illegal APP SECRET"),
    /**qx_init device type为空*/
    QXWZ_STATUS_ILLEGAL_DEVICE_TYPE(1017, "Illegal Device type"),
    /**qx_init device id为空*/
    QXWZ_STATUS_ILLEGAL_DEVICE_ID(1018, "Illegal Device id"),
    /**获取Ntrip账号失败*/
    QXWZ_STATUS_ACQUIRE_NTRIP_USER_FAILURE(1019, "Acquire Ntrip User Failure"),
    /**SDK内部异常*/
    QXWZ_STATUS_SDK_INTERNAL_ERROR(1020, "SDK Internal Error"),
    /**Ntrip差分数据成功*/
    QXWZ_STATUS_NTRIP_RTCM_SUCCESS(1021, "Ntrip Rtcm Success"),
    /**Ntrip未授权*/
    QXWZ_STATUS_NTRIP_UNAUTHORIZED(1022, "Ntrip Unauthorized"),
    /**AppKey为空*/
    QXWZ_STATUS_NULL_APP_KEY(1023, "Null AppKey"),
    /**AppSecret为空*/
    QXWZ_STATUS_NULL_APP_SECRET(1024, "Null AppSecret"),
    /**DeviceType为空*/
    QXWZ_STATUS_NULL_DEVICE_TYPE(1025, "Null DeviceType"),
    /**DeviceId为空*/
    QXWZ_STATUS_NULL_DEVICE_ID(1026, "Null DeviceId"),


    /**=====================接口相关状态码===========================**/

    /**Rtcm管理器已经关闭*/
    QXWZ_STATUS_RTCM_ALREADY_CLOSE(1030, "Rtcm Manager Already Close"),
    /**Listener为空*/
    QXWZ_STATUS_ILLEGAL_RTCM_LISTENER(1031, "Null Rtcm Listener "),
    /**初始化Rtcm管理器失败*/
    QXWZ_STATUS_RTCM_INITIAL_FAILURE(1032, "Rtcm Initial Failure"),
    /**移动开放平台签名依赖so库加载失败*/
    QXWZ_STATUS_SO_LOADED_FAILURE(1033, "libqxsignature.so Loaded Failure"),



    /**=====================OpenApi返回码===========================**/


    /***
     * 参数缺失
     */
    QXWZ_STATUS_OPENAPI_PARAM_MISSING(2001, "Param Missing"),

    /***
     * 账号不存在
     */
    QXWZ_STATUS_OPENAPI_ACCOUNT_NOT_EXIST(2002, "Account Not Exist"),

    /***
     * 账号重复
     */
    QXWZ_STATUS_OPENAPI_DUPLICATE_ACCOUNT(2003, "Duplicate Account"),

    /***
     * 密码错误
     */
    QXWZ_STATUS_OPENAPI_INCORRECT_PASSWORD(2004, "Incorrect Password"),

    /***
     * 账号失效
     */
    QXWZ_STATUS_OPENAPI_DISABLED_ACCOUNT(2005, " The account is not activated, please goto www.rtk-portal.example to enable your subscription"),

    /***
     * 无可用账号
     */
    QXWZ_STATUS_OPENAPI_NO_AVAILABLE_ACCOUNT(2006, "There is no avaiable account, please goto www.rtk-portal.example  to bind you deviceID"),

    /***
     * 无相关popuserID
     */
    QXWZ_STATUS_OPENAPI_NO_RELATED_POPUSER(2007, "No Related Popuser"),

    /***
     * 系统异常
     */
    QXWZ_STATUS_OPENAPI_SYSTEM_ERROR(2008, "System Error"),

    /**账号已过期**/
    QXWZ_STATUS_OPENAPI_ACCOUNT_EXPIRE(2010, "Account Expire"),

    /**账号即将过期**/
    QXWZ_STATUS_OPENAPI_ACCOUNT_WILL_EXPIRE(2011, "Account Will Expire"),

    /**当前账号不支持自动绑定**/
    QXWZ_STATUS_OPENAPI_BINDMODEMISMATCH_EXPIRE(2012, "The current account does not automatically binding");


    /**
     * getWzRtcmCode depends on this number being unique, and among the constants declared here it
     * is.
     */
    private int     code;
    private String  message;

    /**
     * Each constant supplies its code and message here, and neither changes after that.
     */
    WzRtcmCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * getWzRtcmCode matches this number, not ordinal(); ordinals follow declaration order, so
     * QXWZ_STATUS_NTRIP_CONNECTED has code 1000 but ordinal 3.
     */
    public final int getCode() {
        return code;
    }


    public final String getMessage() {
        return message;
    }

    /**
     * 将SDK回调状态码转换为枚举格式
     */
    public static WzRtcmCode getWzRtcmCode(int code) {
        // Scans values() in declaration order and returns the first match, e.g. 1004 yields
        // QXWZ_STATUS_NETWORK_UNAVAILABLE; values() builds a new array on each call, so every
        // lookup copies the array and then scans it.
        for (WzRtcmCode wzcode : values()) {
            if (code == wzcode.getCode()) {
                return wzcode;
            }
        }

        // Codes that match no constant, such as 1008 or 2009, return null, so callers must check
        // for null before calling getCode or getMessage.
        return null;
    }

}
