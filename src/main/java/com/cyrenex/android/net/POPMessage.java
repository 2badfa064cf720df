/*
 * Describes one API request: its name, optional policy, headers, parameters, protocol and cache
 * settings. Setters return this for chaining, and send and asyncSend pass the message to its
 * client. Headers and parameters are created on first use; insertion order is kept, and a repeated
 * key replaces the earlier value.
 */
package com.cyrenex.android.net;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeoutException;

/**
 * POP API消息 POP框架请求消息
 */
public class POPMessage {

    /**
     * Client
     */
    public final POPClient client;

    /**
     * API名称
     */
    public final String name;

    /**
     * 请求配置策略
     */
    public POPClientPolicy policy;

    /**
     * HTTP/HTTPS自定义头
     */
    public Map<String, String> headers;

    /**
     * 请求参数
     */
    public Map<String, Object> params;

    /**
     * 通信协议
     */
    public String protocol;

    /**
     * When the cache type is above zero, APIProxy sets this to "api:" plus the API name and the
     * key arguments.
     */
    public String cacheKey;

    /**
     * 缓存类型
     */
    public int cacheType;

    /**
     * 构建POP请求消息
     */
    public POPMessage(final POPClient client, final String name) {
        this.client = client;
        this.name = name;
    }

    /**
     * 设置请求配置策略
     */
    public POPMessage policy(final POPClientPolicy policy) {
        this.policy = policy;
        return this;
    }

    /**
     * 添加HTTP/HTTPS头
     */
    public POPMessage header(final String key, final String value) {
        if (headers == null) {
            headers = new LinkedHashMap<String, String>();
        }
        headers.put(key, value);
        return this;
    }

    /**
     * 设置请求参数
     */
    public POPMessage bodyParam(final String name, final Object value) {
        if (params == null) {
            params = new LinkedHashMap<String, Object>();
        }
        params.put(name, value);
        return this;
    }

    /**
     * The client may fill policy here when it is unset.
     */
    public <T> Future<T> asyncSend(final Class<T> responeType, final FeedbackCallback<T> callback) {
        return client.asyncSend(this, responeType, callback);
    }

    public <T> T send(final Class<T> responeType) throws InterruptedException, ExecutionException, TimeoutException {
        return client.send(this, responeType);
    }

    /**
     * policy must be non-null here, which holds after policy() or after a send has filled it.
     */
    public String deviceId() {
        return policy.deviceId;
    }

}
