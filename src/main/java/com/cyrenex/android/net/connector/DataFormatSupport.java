package com.cyrenex.android.net.connector;

import com.cyrenex.android.net.POPMessage;

import java.io.IOException;
import java.io.OutputStream;

/**
 * POP消息的序列化与返回内容的解析
 */
public interface DataFormatSupport {

    void serialize(POPMessage msg, OutputStream os) throws IOException;

    Object deserialize(Class<?> resultType, byte[] serverResponse) throws Exception;

    String deserializeErrorMsg(int responseCode, byte[] errorMsg) throws Exception;
}
