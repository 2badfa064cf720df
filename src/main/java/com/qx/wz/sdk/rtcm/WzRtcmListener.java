/*
 * Callback contract for status changes and incoming RTCM data snippets.
 */
package com.qx.wz.sdk.rtcm;

public interface WzRtcmListener {

    /**
     * 状态回调接口
     */
    void onStatusChanaged(int code, String message);

    /**
     * 差分数据回调接口
     */
    void onRtcmDatachanged(RtcmSnippet rtcm);

}
