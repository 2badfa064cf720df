package com.cyrenex.android.net.connector;

public class BinaryFormatSupport extends RestFormatSupport {

	@Override
	public Object deserialize(Class<?> resultType, byte[] serverResponse) throws Exception {
		return serverResponse;
	}

}
