/*
 * Hands the raw UTF-8 reply text to a new resultType instance through its public setData(Object)
 * method, keeping the rest codec's gzip form serialization.
 */
package com.cyrenex.android.net.connector;

import java.lang.reflect.Method;

public class StringFormatSupport extends RestFormatSupport {

	@Override
	public Object deserialize(Class<?> resultType, byte[] serverResponse) throws Exception {
		String resposeString = new String(serverResponse, "UTF-8");
		Object result = resultType.newInstance();
		Method m = resultType.getMethod("setData", Object.class);
		m.invoke(result, resposeString);
		return result;
	}

}
