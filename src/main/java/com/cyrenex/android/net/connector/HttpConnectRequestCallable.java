/*
 * Runs one POPMessage as a signed HTTP POST and hands the decoded body or the failure to a
 * FeedbackCallback instead of returning it. call() chooses the path: with a positive cacheType and
 * a cacheKey it goes through CacheManager, reusing a stored object while its stored timeout lies
 * in the future and otherwise calling doInvoke with the old entry so its ETag can produce a 304.
 * buildURLConection and getBaseUrl build the URL, signature and headers, and msg.protocol picks a
 * DataFormatSupport from a static table that writes the body and decodes the reply.
 * CacheDescription packs the expiry and ETag into the bytes stored beside each cached value.
 */
package com.cyrenex.android.net.connector;

import lib.cache.loader.core.base.api.CacheLoader;
import lib.cache.loader.core.base.api.CacheResult;

import com.cyrenex.android.cache.CacheManager;
import com.cyrenex.android.cache.ChocolateCache;
import com.cyrenex.android.common.util.Ulog;
import com.cyrenex.android.net.FeedbackCallback;
import com.cyrenex.android.net.POPClientPolicy;
import com.cyrenex.android.net.POPMessage;
import com.cyrenex.android.net.WzSdkSwitcher;
import com.alibaba.fastjson.JSON;
import com.qx.wz.wznativeglue.WzNativeGlueUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class HttpConnectRequestCallable<T> implements Callable {
    public static final String LOG_TAG = "POPClient.Http";

    public static final String SYS_PARAM_REF = "_";
    /**
     * Resolves to "_sign", the query parameter under which getBaseUrl appends the signature.
     */
    public static final String SIGNATURE = SYS_PARAM_REF + "sign";

    private final POPMessage msg;

    private final Class<T> resultType;

    private final String ua;

    private static final String PROTOCOL_BINARY = "binary";
    private static final String PROTOCOL_STRING = "string";

    /**
     * Keyed by msg.protocol; filled once in the static block and only read afterwards, so every
     * callable shares the same three codec instances.
     */
    private static Map<String, DataFormatSupport> formatSupports;

    private static final String PROTOCOL_REST = "rest";

    private static final String KEY_TYPE = "ak";

    static {
        formatSupports = new HashMap<String, DataFormatSupport>();
        formatSupports.put(PROTOCOL_REST, new RestFormatSupport());
        formatSupports.put(PROTOCOL_STRING, new StringFormatSupport());
        formatSupports.put(PROTOCOL_BINARY, new BinaryFormatSupport());
    }

    /**
     * Receives the decoded body through feedbackBody or an exception through failed; call() has no
     * other way of delivering its outcome.
     */
    private final FeedbackCallback<T> mCallback;

    public HttpConnectRequestCallable(POPMessage msg, Class<T> resultType, FeedbackCallback<T> cb, String ua) {
        this.msg = msg;
        this.resultType = resultType;
        this.mCallback = cb;
        this.ua = ua;
    }

    /**
     * Never lets a request error escape: anything thrown inside the try ends up in
     * invokeResult.exception, so callers must check that field before using result. cache_key only
     * acts as a switch that makes a 200 response record its expiry and ETag, and cache supplies
     * the previous entry whose ETag makes the request conditional.
     */
    private InvokeResult doInvoke(String cache_key, ChocolateCache.CacheValue cache) throws Exception {
        HttpURLConnection conn = null;
        InputStream inputStream = null;
        OutputStream os = null;
        InvokeResult invokeResult = new InvokeResult();
        try {

            DataFormatSupport format = null;

            conn = buildURLConection();

            // The stored ETag is sent as a weak validator so the server can answer 304 instead of
            // resending the body; a stored etag abc becomes the header W/"abc".
            if (cache != null && cache.description != null) {
                CacheDescription desc = new CacheDescription(cache.description);
                if (desc.etag != null && desc.etag.length() > 0) {
                    conn.addRequestProperty("If-None-Match", "W/\"" + desc.etag + "\"");
                }
            }
            conn.connect();
            // The counting wrapper sits under the buffer, so closing os in the finally block logs
            // the total OUT byte count.
            NetworkFlowStat.OutputStreamWrapper outputStreamWrapper = new NetworkFlowStat.OutputStreamWrapper(conn.getOutputStream());
            os = new BufferedOutputStream(outputStreamWrapper);
            // An unknown protocol is only detected after connecting; the IllegalArgumentException
            // is caught below and returned as invokeResult.exception.
            format = formatSupports.get(msg.protocol);
            if (format == null) {
                throw new IllegalArgumentException("Unsport Data Format: " + msg.protocol);
            }
            format.serialize(msg, os);
            // The buffered body must reach the connection before getResponseCode, which completes
            // the request and waits for the status.
            os.flush();
            Ulog.d(LOG_TAG, "StatusCode: " + conn.getResponseCode());
            switch (conn.getResponseCode()) {
                case HttpURLConnection.HTTP_OK:
                    Map<String, List<String>> headFields = conn.getHeaderFields();
                    // Only the first ETag and the first Cache-Control value are used, and max-age
                    // counts only when that value begins exactly with "max-age="; "max-age=60"
                    // read at time T gives timeout T + 60000 ms, while a missing header or
                    // "no-cache, max-age=60" leaves timeout 0, which buildData treats as already
                    // expired. Text after the number, as in "max-age=60, public", makes parseInt
                    // throw, and the request is then reported as failed.
                    if (cache_key != null) {
                        String etag = null;
                        List<String> etags = headFields.get("ETag");
                        if (etags != null && etags.size() > 0) {
                            etag = etags.get(0);
                        }
                        NetworkFlowStat.countSize(conn.getHeaderFields());
                        List<String> caches = headFields.get("Cache-Control");
                        String max_age = null;
                        if (caches != null && caches.size() > 0) {
                            String cacheControl = caches.get(0);
                            if (cacheControl.startsWith("max-age=")) {
                                max_age = cacheControl.substring("max-age=".length());
                            }
                        }
                        long timeout = 0;
                        if (max_age != null && max_age.length() > 0) {
                            // The 1000L operand makes the product a long, so a large max-age
                            // cannot overflow int.
                            timeout = System.currentTimeMillis() + Integer.parseInt(max_age) * 1000L;
                        }
                        invokeResult.cacheDescription = new CacheDescription(timeout, etag);
                    }
                    // readStream closes this stream, which makes the wrapper log the IN byte count
                    // of the body.
                    NetworkFlowStat.InputStreamWrapper inputStreamWrapper = new NetworkFlowStat.InputStreamWrapper(conn.getInputStream());
                    inputStream = new BufferedInputStream(inputStreamWrapper);
                    byte[] result = readStream(inputStream);
                    // The codec may throw, for example on an error_code reply in the rest format,
                    // and that becomes invokeResult.exception.
                    invokeResult.result = format.deserialize(resultType, result);
                    break;
                case HttpURLConnection.HTTP_NOT_MODIFIED:
                    Ulog.e(LOG_TAG, " http response NOT_MODIFIED");
                    NetworkFlowStat.countSize(conn.getHeaderFields());
                    if (cache_key != null) {
                        List<String> caches = conn.getHeaderFields().get("Cache-Control");
                        String max_age = null;
                        if (caches != null && caches.size() > 0) {
                            String cacheControl = caches.get(0);
                            if (cacheControl.startsWith("max-age=")) {
                                max_age = cacheControl.substring("max-age=".length());
                            }
                        }
                        long timeout = 0;
                        if (max_age != null && max_age.length() > 0) {
                            timeout = System.currentTimeMillis() + Integer.parseInt(max_age) * 1000L;
                        }
                        invokeResult.cacheDescription = new CacheDescription(timeout, null);
                    }
                    // No body is read on 304; notModified tells loadAndBuildCache to reuse the
                    // bytes of the old entry.
                    invokeResult.notModified = true;
                    break;
                case HttpURLConnection.HTTP_UNAUTHORIZED:
                case HttpURLConnection.HTTP_FORBIDDEN:
                default:
                    String errorMsg = conn.getHeaderField(null);
                    InputStream errorStream = null;
                    try {
                        // For error statuses HttpURLConnection usually throws from getInputStream;
                        // the error is logged, errorStream stays null and the fallback message
                        // from the header field is kept.
                        errorStream = conn.getInputStream();
                    } catch (IOException e) {
                        Ulog.e(LOG_TAG, e.getMessage()+"");
                    }
                    // The body is decoded only when bytes are already available, so an empty body
                    // keeps the fallback message.
                    if (errorStream != null && errorStream.available() > 0) {
                        NetworkFlowStat.InputStreamWrapper errorInputStreamWrapper = new NetworkFlowStat.InputStreamWrapper(errorStream);
                        errorMsg = format.deserializeErrorMsg(conn.getResponseCode(),
                                readStream(errorInputStreamWrapper));
                    }

                    int responseCode = conn.getResponseCode();
                    // 404 and 509 are not reported as failures: a body such as {"code":404} is
                    // decoded into the result type so the caller receives an object carrying the
                    // status, and the description with timeout 0 lets call() store it without it
                    // ever counting as fresh.
                    if (responseCode == HttpURLConnection.HTTP_NOT_FOUND || responseCode == 509) {
                        byte[] statusCode = ("{\"code\":" + responseCode + "}").getBytes();
                        invokeResult.result = format.deserialize(resultType, statusCode);
                        invokeResult.cacheDescription = new CacheDescription(0, null);
                    } else {
                        invokeResult.exception = new IllegalStateException("HTTP_STATUS  " + conn.getResponseCode() + " errorMsg: "
                                + errorMsg);
                    }
                    break;
            }
        } catch (Exception e) {
            // Wraps every failure, including the IllegalArgumentException and
            // IllegalStateException raised above, keeping the original as the cause.
            invokeResult.exception = new RuntimeException(e.getMessage(), e);
        } finally {
            // Closing the wrapped streams is what emits the traffic counts to NetworkFlowStat.
            if (inputStream != null) {
                inputStream.close();
            }
            if (os != null) {
                os.close();
            }
            conn.disconnect();
        }
        return invokeResult;
    }

    /**
     * Java-deserializes a cached value; any failure yields null, which buildData returns as a miss
     * and which loadAndBuildCache passes on as the value on a 304.
     */
    private Object readObject(byte[] b) {
        ByteArrayInputStream bais = new ByteArrayInputStream(b);
        ObjectInputStream ois = null;
        Object obj = null;
        try {
            ois = new ObjectInputStream(bais);
            obj = ois.readObject();
        } catch (Exception e) {
        } finally {
            try {
                bais.close();
                if (ois != null) {
                    ois.close();
                }
            } catch (IOException e) {
            }
        }
        return obj;
    }

    /**
     * 调用，方法自动处理缓存。
     */
    @Override
    public T call() throws Exception {
        try {
            // The key is prefixed with the device id so identical cache keys of different devices
            // stay apart; device d1 and key k give "d1:k".
            if (msg.cacheType > 0 && msg.cacheKey != null) {
                String cache_key = msg.deviceId() + ":" + msg.cacheKey;
                int cacheType = msg.cacheType;
                CacheLoader loader = new CacheLoader() {
                    @Override
                    public Object buildData(ChocolateCache.CacheValue old) {
                        // refreshCache forces a network call even for a fresh entry, but the old
                        // entry is still passed to doInvoke so its ETag can earn a 304.
                        if (msg.policy.refreshCache) {
                            return null;
                        }
                        if (old != null && old.description != null && old.value != null) {
                            CacheDescription desc = new CacheDescription(old.description);
                            // A timeout of 0, written when no max-age was sent, never counts as
                            // fresh.
                            if (desc.timeout > 0 && desc.timeout > System.currentTimeMillis()) {
                                return readObject(old.value);
                            }
                        }
                        return null;
                    }

                    @Override
                    public CacheResult<Object> loadAndBuildCache(String key, ChocolateCache.CacheValue old) throws Exception {
                        // key is non-null here, so a 200 reply fills cacheDescription, which
                        // toBytes needs further down.
                        InvokeResult result = doInvoke(key, old);
                        if (result.exception != null) {
                            // Rethrown so the outer catch reports it through mCallback.failed.
                            throw result.exception;
                        }
                        CacheResult<Object> cacheResult = new CacheResult<Object>();
                        if (result.notModified) {
                            // The entry written back keeps the old value and old description bytes
                            // unchanged.
                            cacheResult.value = readObject(old.value);
                            cacheResult.cacheValue = new ChocolateCache.CacheValue();
                            cacheResult.cacheValue.value = old.value;
                            cacheResult.cacheValue.description = old.description;
                        } else {
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            // result.result must be Serializable; otherwise writeObject throws and
                            // the request is reported through failed.
                            ObjectOutputStream oos = new ObjectOutputStream(baos);
                            try {
                                oos.writeObject(result.result);
                                cacheResult.value = result.result;
                                cacheResult.cacheValue = new ChocolateCache.CacheValue();
                                cacheResult.cacheValue.value = baos.toByteArray();
                                cacheResult.cacheValue.description = result.cacheDescription.toBytes();
                            } finally {
                                baos.close();
                            }
                        }
                        return cacheResult;
                    }
                };
                // No entry means a plain fetch and store; an entry that buildData rejects is
                // removed and refetched with the old entry supplying the ETag; a fresh entry is
                // delivered straight from buildData.
                ChocolateCache.CacheValue cached = CacheManager.getEntry(cache_key);
                Object val = null;
                if (cached == null) {
                    CacheResult loaded = loader.loadAndBuildCache(cache_key, null);
                    if (loaded != null) {
                        ChocolateCache.CacheValue value = loaded.cacheValue;
                        val = loaded.value;
                        CacheManager.put(cache_key, value.value, value.description, cacheType);
                    }
                } else if ((val = loader.buildData(cached)) == null) {
                    // The stale entry is removed before the network call, so if the fetch throws
                    // the next call starts over without an ETag.
                    CacheManager.remove(cache_key, cacheType);
                    CacheResult loaded = loader.loadAndBuildCache(cache_key, cached);
                    if (loaded != null) {
                        ChocolateCache.CacheValue value = loaded.cacheValue;
                        val = loaded.value;
                        CacheManager.put(cache_key, value.value, value.description, cacheType);
                    }
                }
                // Unchecked cast; val is null when readObject could not restore the stored bytes.
                mCallback.feedbackBody((T) val);
            } else {
                // Without caching no ETag is sent and no description is built, and a recorded
                // exception goes to failed rather than being thrown.
                InvokeResult result = doInvoke(null, null);
                if (result.exception != null) {
                    mCallback.failed(result.exception);
                } else {
                    mCallback.feedbackBody((T) result.result);
                }
            }
        } catch (Exception e) {
            mCallback.failed(e);
        }
        // The result travels only through mCallback.
        return null;
    }

    /**
     * result is the decoded body, exception replaces a thrown error, cacheDescription is set on a
     * 200 with a cache key or on 404/509, and notModified marks a 304.
     */
    static class InvokeResult {
        Object result;
        Exception exception;
        CacheDescription cacheDescription;
        boolean notModified;

        private InvokeResult() {
        }
    }

    /**
     * Stored layout: 8 big-endian bytes of timeout in epoch milliseconds followed by the ETag in
     * UTF-8; timeout 1 with etag "a" gives 00 00 00 00 00 00 00 01 61.
     */
    static class CacheDescription {
        long timeout;
        String etag;

        public CacheDescription(byte[] v) {
            // Fewer than 8 bytes leave timeout 0 and etag null, and exactly 8 bytes give no etag.
            if (v.length >= 8) {
                for (int i = 0; i < 8; i++) {
                    timeout <<= 8;
                    // Masking with 0xFF stops a negative byte from sign-extending and setting
                    // every higher bit of timeout.
                    timeout |= (v[i] & 0xFF);
                }
                if (v.length > 8) {
                    try {
                        etag = new String(v, 8, v.length - 8, "UTF-8");
                    } catch (UnsupportedEncodingException ex) {
                    }
                }
            }
        }

        public CacheDescription(long timeout, String etag) {
            this.timeout = timeout;
            this.etag = etag;
        }

        public byte[] toBytes() {
            byte[] b = null;
            if (etag != null) {
                try {
                    byte[] etagBytes = etag.getBytes("UTF-8");
                    b = new byte[etagBytes.length + 8];
                    System.arraycopy(etagBytes, 0, b, 8, etagBytes.length);
                } catch (UnsupportedEncodingException ex) {
                }
            }
            // A null etag produces only the 8 timeout bytes, which decode back to a null etag.
            if (b == null) {
                b = new byte[8];
            }
            for (int i = 0; i < 8; i++) {
                // Shifts of 56, 48 down to 0 write the most significant byte first, matching the
                // decoding loop.
                b[i] = (byte) ((timeout >> (64 - (i + 1) * 8)) & 0xFF);
            }
            return b;
        }
    }

    /**
     * 处理 URL Connection
     *
     * @throws IOException
     */
    private HttpURLConnection buildURLConection() throws IOException, Exception {
        HttpURLConnection conn = null;
        POPClientPolicy policy = msg.policy;
        String opName = msg.name;
        if (policy != null && opName != null) {
            if (policy.serverHost == null) {
                throw new IllegalArgumentException("Server Host cannot be null");
            }
            if (policy.serverHost.indexOf("://") > 0) {
                throw new IllegalArgumentException("Server Host is wrong: " + policy.serverHost);
            }
            String protocol = msg.protocol;
            if (PROTOCOL_BINARY.equals(msg.protocol)) {
                protocol = "remain";
            } else if (PROTOCOL_STRING.equals(msg.protocol)) {
                protocol = PROTOCOL_REST;
            }

            String timestamp = String.valueOf(new Date().getTime());
            String base_url = getBaseUrl(protocol, opName, policy, timestamp);

            String url_str = "http://" + (policy.serverHost == null ? msg.client.policy.serverHost : policy.serverHost)
                    + ":" + (policy.port <= 0 ? msg.client.policy.port : policy.port) + base_url;

            Ulog.d(LOG_TAG, url_str);
            URL url = new URL(url_str);
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setReadTimeout(policy.readTimeout);
            conn.setConnectTimeout(policy.connTimeout);
            // Matches the rest and string codecs, which gzip the form body before writing it.
            conn.setRequestProperty("Content-Encoding", "gzip");
            conn.setRequestProperty("User-Agent", ua);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("Connection", "keep-alive");
            conn.setRequestProperty("wz-acs-method", "sdk");
            conn.setRequestProperty("wz-acs-timestamp", timestamp);
            conn.setRequestMethod("POST");
        }
        return conn;
    }

    /**
     * 将参数值转为字符串
     *
     * @param params 请求参数
     */
    private Map<String, String> convertMapValue(Map<String, Object> params) {
        Map<String, String> resultMap = new HashMap<>();
        if (params == null || params.isEmpty()) {
            return resultMap;
        }
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            String value = entry.getValue() instanceof String ? (String) entry.getValue() : JSON.toJSONString(entry
                    .getValue());
            resultMap.put(entry.getKey(), value);
        }
        return resultMap;
    }

    /**
     * Reads in 1024-byte chunks until end of stream and always closes the stream, which triggers
     * the counting wrapper's log; a read error becomes an IllegalStateException.
     */
    private byte[] readStream(InputStream inputStream) {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        try {
            byte[] bytes = new byte[1024];
            int len;
            while ((len = inputStream.read(bytes)) >= 0) {
                bout.write(bytes, 0, len);
            }
            return bout.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException("read response failed: " + e.getMessage(), e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                bout.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * key 类型 1.ak 2.deviceId=
     *
     * @param protocol      协议
     * @param opName        操作名称
     * @param policy        用户配置策略
     * @param timestamp     时间戳
     * @throws Exception
     */
    private String getBaseUrl(String protocol, String opName, POPClientPolicy policy, String timestamp) throws Exception {
        StringBuilder base_url = new StringBuilder();
        base_url.append("/").append(protocol).append("/").append(opName);
        // 如果是新网关
        if (!WzSdkSwitcher.isOldGatway) {
            base_url.append("/").append(KEY_TYPE);
        }
        base_url.append("/").append(policy.appKey == null ? msg.client.policy.appKey : policy.appKey);
        String signature = WzNativeGlueUtil.buildSignature(base_url.toString(), convertMapValue(msg.params), timestamp, policy.appKey, policy.appSecret);
        if (WzSdkSwitcher.isOldGatway) {
            StringBuilder path = new StringBuilder(base_url).append("/").append(msg.deviceId());
            String pathSignature = WzNativeGlueUtil.buildSignature(path.toString(), convertMapValue(msg.params), timestamp, policy.appKey, policy.appSecret);
            base_url.append("/").append(URLEncoder.encode(msg.deviceId(), "UTF-8"))
                    .append("?" + SIGNATURE + "=" + pathSignature);
        } else {
            base_url.append("?" + SIGNATURE + "=" + signature);
        }
        return base_url.toString();
    }
}
