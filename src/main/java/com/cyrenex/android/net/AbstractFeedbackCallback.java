/*
 * Base callback for subclasses that override only what they need: headers are ignored, and failure
 * or cancellation goes to ErrorHandler with a fixed message. Subclasses must still implement
 * feedbackBody.
 */
package com.cyrenex.android.net;

import com.cyrenex.android.common.util.ErrorHandler;

/**
 * 接收反馈的基础类，只需要覆盖希望处理的方法
 * 
 * @param <T>
 *            反馈消息类型
 */
public abstract class AbstractFeedbackCallback<T> implements FeedbackCallback<T> {

    @Override
    public void feedbackHeader(final String key, final String value) {
    }

    /**
     * 调用失败时的默认处理，交给ErrorHandler
     * 
     * @param ex
     *            失败原因
     */
    @Override
    public void failed(final Throwable ex) {
        ErrorHandler.handleError("网络调用失败", ex);
    }

    /**
     * 取消消息时的默认处理，交给ErrorHandler
     */
    @Override
    public void cancelled() {
        ErrorHandler.handleError("网络调用被取消");
    }

}
