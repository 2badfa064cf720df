/*
 * Pairs a byte array with its length; NtripClient passes arrays of exactly that length.
 */
package com.qx.wz.ntrip;

public final class NtripPacket {

	private byte[] data;
	private int length;
	public NtripPacket(byte[] data, int length) {
		this.data = data;
		this.length = length;
	}

	public final byte[] getData() {
		return data;
	}

	public final int getLength() {
		return length;
	}

}
