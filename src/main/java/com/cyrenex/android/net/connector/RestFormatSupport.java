/*
 * Codec for the rest protocol and the base of the string codec. serialize writes the message
 * parameters as a URL-encoded form string compressed with gzip, deserialize parses the UTF-8 JSON
 * reply into the requested type and turns an error_code/error_message map into an exception, and
 * deserializeErrorMsg extracts error_message from an error body.
 */
package com.cyrenex.android.net.connector;

import android.text.TextUtils;

import com.cyrenex.android.net.POPMessage;
import com.alibaba.fastjson.JSON;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

public class RestFormatSupport implements DataFormatSupport {

    private void write(OutputStream os, byte[] bs) throws IOException {
        os.write(bs);
    }

    //用于 gzip 压缩后发送消息
    @Override
    public void serialize(POPMessage msg, OutputStream os) throws IOException {
        byte[] result;
        try {
            if (msg.params != null) {
                String allParams = buildParam(msg);
                result = gzipSendMessage(allParams);
                write(os, result);
            }
        } catch (Exception e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    private byte[] gzipSendMessage(String message) {
        // An empty params map yields "" from buildParam and ends here, surfacing from serialize as
        // an IOException.
        if (TextUtils.isEmpty(message)) {
            throw new NullPointerException("message is null");
        }
        GZIPOutputStream gos = null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            gos = new GZIPOutputStream(out);
            gos.write(message.getBytes());
            gos.flush();
            gos.close();
            // Cleared after a successful close so the finally block does not close it again; on a
            // compression error the trace is printed and whatever bytes were written are returned.
            gos = null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (gos != null) {
                try {
                    gos.close();
                } catch (Exception e) {
                }
            }
        }
        return out.toByteArray();
    }

    /**
     * Joins key=value pairs with "&" in map iteration order, URL-encoding keys and values as UTF-8
     * and turning non-String values into JSON text; {"a":"x y","b":1} gives a=x+y&b=1.
     */
    private String buildParam(POPMessage msg) throws Exception {
        StringBuilder param = new StringBuilder();
        StringBuilder sign = new StringBuilder();
        // 构建param参数
        boolean first = true;
        for (Map.Entry<String, Object> entry : msg.params.entrySet()) {
            if (first) {
                first = false;
            } else {
                param.append("&");
                sign.append("&");
            }
            param.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            sign.append(entry.getKey());
            param.append("=");
            sign.append("=");
            if (entry.getValue() instanceof String) {
                param.append(URLEncoder.encode((String) entry.getValue(), "UTF-8"));
                sign.append(entry.getValue());
            } else {
                param.append(URLEncoder.encode(JSON.toJSONString(entry.getValue()), "UTF-8"));
                sign.append(JSON.toJSONString(entry.getValue()));
            }
        }
        return param.toString();
    }

    @Override
    public Object deserialize(Class<?> resultType, byte[] serverResponse) throws Exception {
        Object result = JSON.parseObject(new String(serverResponse, "UTF-8"), resultType);
        // Only a Map result carrying both keys fails; {"error_code":7,"error_message":"bad"}
        // throws "7 : bad".
        if (result instanceof Map) {
            Object code = ((Map) result).get("error_code");
            Object message = ((Map) result).get("error_message");
            if (code != null && message != null) {
                throw new Exception(code.toString() + " : " + message.toString());
            }
        }
        return result;
    }

    @Override
    public String deserializeErrorMsg(int responseCode, byte[] errorMsg) throws Exception {
        // Returns null when error_message is absent; a body that is not JSON throws.
        return JSON.parseObject(new String(errorMsg, "UTF-8")).getString("error_message");
    }
}
