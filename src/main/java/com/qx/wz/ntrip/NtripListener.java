/*
 * Receives data packets, status codes and text written to the server.
 */
package com.qx.wz.ntrip;

public interface NtripListener {

	void onData(NtripPacket data);

	void onStatus(int code, String message);

	void onText(String data);
}
