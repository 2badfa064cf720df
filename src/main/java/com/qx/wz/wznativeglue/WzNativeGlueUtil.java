/*
 * Loads a native signing library named after getSoVersion and computes request signatures through
 * it. The static block records the load outcome in sCode: NOSO when loading fails, and
 * VERSIONWRONG when the library's reported version differs or cannot be read. buildSignature
 * checks the key and secret, returns null unless sCode is NORMAL, and otherwise hands the path,
 * parameter map, timestamp and secret to a native call.
 */
package com.qx.wz.wznativeglue;

import android.util.Log;

import java.util.Map;

/**
 * 类说明 : Native GLUE 工具类
 * <p>
 * Package: com.qx.wz.wznativeglue
 * </p>
 * <p>
 */

public class WzNativeGlueUtil {

    /**
     * so库加载正常
     */
    public static final int NORMAL = 0;
    /**
     * so库 版本错误
     */
    public static final int VERSIONWRONG = 1;
    /**
     * 无so库
     */
    public static final int NOSO = 2;
    private static int sCode = NORMAL;

    static native String nativeVersion();

    static native String nativeUnknow0(String seed, String path, String query, byte[] extra, String timeStamp);

    static native String nativeUnknow1(String seed, String path, Object params, byte[] extra, String timeStamp);

    static {
        sCode = NORMAL;
        // An empty version makes class initialization fail, so any later use of this class throws
        // ExceptionInInitializerError.
        String soVersion = getSoVersion();
        if (isEmpty(soVersion)) {
            throw new IllegalArgumentException("so verion is null");
        }

        try {
            // Version 1.1.0 gives the name qxsignature-v1.1.0, which System.loadLibrary maps to a
            // platform file such as libqxsignature-v1.1.0.so.
            System.loadLibrary("qxsignature-v" + soVersion);
        } catch (Throwable t) {
            sCode = NOSO;
            Log.e("QXLOG", "load signature failed");
        }

        try {
            // Runs even after a failed load, in which case the native call throws and is caught
            // below.
            String sdkVersion = nativeVersion();
            if (!soVersion.equals(sdkVersion)) {
                sCode = VERSIONWRONG;
                Log.e("QXLOG", "so version is wrong");
            }
        } catch (Throwable t) {
            // Keeps NOSO when the load failed, so callers can tell a missing library apart from a
            // mismatched one.
            sCode = sCode == NOSO ? NOSO : VERSIONWRONG;
            Log.e("QXLOG", "so version is wrong");
        }
    }

    public static boolean isLibLoadedSuccess() {
        return sCode == NORMAL;
    }


    /**
     * 签名运算
     * <p>
     * 自动计算签名
     * </p>
     *
     * @param path      请求路径
     * @param params    请求参数
     * @param timeStamp 时间戳
     * @param appKey    应用Key
     * @param appSecret 应用密匙
     */
    public static String buildSignature(String path, Map<String, String> params,
                                        String timeStamp, String appKey, String appSecret) throws Exception {

        // Checked before the load state, so blank or whitespace-only credentials throw even when
        // the library is missing.
        if (isEmpty(appKey) || isEmpty(appSecret)) {
            throw new IllegalArgumentException("Invalid appKey or appSecret");
        }

        if (!isLibLoadedSuccess()) {
            return null;
        }
        // appSecret is passed as the seed; appKey is only validated and never reaches the native
        // call.
        return callUnknow1(path, params, timeStamp, appSecret);
    }

    /**
     * Joins every entry except "extra" as key=value& in map iteration order, e.g. {a=1, b=2} gives
     * "a=1&b=2&"; the "extra" value goes separately as bytes in the platform default charset.
     */
    private static String callUnknow0(String path, Map<String, String> params, String timeStamp, String seed) {
        StringBuilder stringBuilder = new StringBuilder();
        String accessSecret = "";
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if ("extra".equals(entry.getKey())) {
                    accessSecret = entry.getValue();
                } else {
                    stringBuilder.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
                }
            }
        }
        return nativeUnknow0(seed, path, stringBuilder.toString(), accessSecret.getBytes(), timeStamp);
    }

    private static String callUnknow1(String path, Map<String, String> params, String timeStamp, String seed) {
        StringBuilder stringBuilder = new StringBuilder();
        String accessSecret = "";
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Splits the entries the same way as callUnknow0, but the native call receives the
                // original map rather than the joined string.
                if ("extra".equals(entry.getKey())) {
                    accessSecret = entry.getValue();
                } else {
                    stringBuilder.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
                }
            }
        }
        return nativeUnknow1(seed, path, params, accessSecret.getBytes(), timeStamp);
    }

    private static boolean isEmpty(String str) {
        if (null == str) {
            return true;
        }
        // Whitespace-only input counts as empty because it is trimmed first.
        return "".equals(str.trim());
    }

    public static String getVersion() {
        return "1.1.0";
    }

    public static String getSoVersion() {
        return "1.1.0";
    }

    public static int getsCode() {
        // One of NORMAL, VERSIONWRONG or NOSO, set once during class initialization.
        return sCode;
    }
}
