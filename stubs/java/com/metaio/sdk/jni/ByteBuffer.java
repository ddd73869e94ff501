package com.metaio.sdk.jni;

/**
 * Stand-in for the metaio SDK's native byte buffer: an encoded image handed to the app.
 */
public class ByteBuffer {
	private final byte[] mBuffer;

	public ByteBuffer(byte[] buffer) {
		mBuffer = buffer;
	}

	public byte[] getBuffer() {
		return mBuffer;
	}
}
