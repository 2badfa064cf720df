/*
 * Holds request settings: server, ports, keys, protocol, compression, timeouts in milliseconds,
 * HTTP method and charsets. POPClient clones the given policy and may fill signingKey and appKey,
 * and a message may carry its own policy, which takes precedence. CLIENT_POLICY is a shared
 * default instance.
 */
package com.cyrenex.android.net;

/**
 * POP客户端配置相关策略类<br>
 * 服务器地址、端口等
 */
public class POPClientPolicy implements Cloneable {

    public static final String PROTOCOL_STRING = "string";
    public static final String PROTOCOL_BINARY = "binary";
    public static final String PROTOCOL_REST = "rest";

    /**
     * These defaults are non-final and read when an instance is created, so a change affects only
     * policies built afterwards.
     */
    public static int DEFAULT_PORT = 8000;

    public static int DEFAULT_SSL_PORT = 443;

    /**
     * 服务器地址
     */
    public String serverHost = null;

    /**
     * HTTP端口
     */
    public int port = DEFAULT_PORT;

    /**
     * HTTPS端口
     */
    public int sslPort = DEFAULT_SSL_PORT;

    /**
     * 应用主键
     */
    public String appKey;

    /**
     * 应用密钥
     */
    public String appSecret;

    /**
     * 签名密钥
     */
    public byte[] signingKey;

    public UserTokenProvider userTokenProvider;

    public String deviceId;

    /**
     * 是否发送请求时间戳
     */
    public boolean requestSendTimestamp = false;

    /**
     * 是否使用SSL
     */
    public boolean useSSL = false;

    /**
     * POP接口通信协议
     */
    public String protocol = "pb";

    /**
     * 可接受的压缩的响应
     */
    public boolean responseCompress = true;

    /**
     * 请求内容压缩阀值
     */
    public int requestCompressThreshold = -1;

    /**
     * 连接超时
     */
    public int connTimeout = 15000;

    /**
     * 读超时
     */
    public int readTimeout = 10000;

    /**
     * 请求超时
     */
    public int timeout = 60000;

    /**
     * HTTP METHOD
     */
    public String method = "POST";

    /**
     * HTTP请求QueryString字符集
     */
    public String queryStringCharset = "GB18030";

    /**
     * HTTP请求/返回 内容字符集
     */
    public String contentCharset = "UTF-8";

    /**
     * 是否使用签名
     */
    public boolean useSignture = true;

    /**
     * 是否更新缓存
     */
    public boolean refreshCache = true;

    /**
     * POP默认客户端配置
     */
    public static POPClientPolicy CLIENT_POLICY = new POPClientPolicy();

    /**
     * Copies field by field instead of calling super.clone, so any new field needs a line here or
     * clones lose it. signingKey and userTokenProvider are shared by reference, so changing the
     * byte array affects both copies.
     */
    @Override
    public POPClientPolicy clone() {
        POPClientPolicy newPolicy = newPolicy();
        // serverHost comes from WzSdkSwitcher rather than from this policy.
        newPolicy.serverHost = WzSdkSwitcher.getInstance().getServerHost();
        newPolicy.port = this.port;
        newPolicy.sslPort = this.sslPort;
        newPolicy.appKey = this.appKey;
        newPolicy.appSecret = this.appSecret;
        newPolicy.signingKey = this.signingKey;
        newPolicy.userTokenProvider = this.userTokenProvider;
        newPolicy.requestSendTimestamp = this.requestSendTimestamp;
        newPolicy.useSSL = this.useSSL;
        newPolicy.protocol = this.protocol;
        newPolicy.responseCompress = this.responseCompress;
        newPolicy.requestCompressThreshold = this.requestCompressThreshold;
        newPolicy.connTimeout = this.connTimeout;
        newPolicy.readTimeout = this.readTimeout;
        newPolicy.timeout = this.timeout;
        newPolicy.method = this.method;
        newPolicy.queryStringCharset = this.queryStringCharset;
        newPolicy.contentCharset = this.contentCharset;
        newPolicy.useSignture = this.useSignture;
        newPolicy.refreshCache = this.refreshCache;
        newPolicy.deviceId = this.deviceId;
        return newPolicy;
    }

    /**
     * A subclass can override this so that clone returns its own type, but clone copies only the
     * fields listed above.
     */
    protected POPClientPolicy newPolicy() {
        return new POPClientPolicy();
    }
}
