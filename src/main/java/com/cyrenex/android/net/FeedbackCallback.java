package com.cyrenex.android.net;

/**
 * 接收POP调用反馈
 *
 * @param <T>
 *            反馈消息类型
 */
public interface FeedbackCallback<T> {

    void feedbackHeader(String key, String value);

    void feedbackBody(T body);

    void failed(Throwable e);

    void cancelled();
}
