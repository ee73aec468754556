/*
 * Holds text as UTF-8 bytes in memory and serves them as a stream or as an array.
 */
package com.privalor.basket.a;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Wrapper around an in-memory byte array.
 */
public final class StringSource implements DataSource {
	private byte[] bytes;

	public StringSource(String text) {
		try {
			bytes = text.getBytes("utf-8");
		} catch (Exception e) {
			// Falls back to the platform default charset if the UTF-8 lookup throws.
			bytes = text.getBytes();
		}
	}

	@Override
	public final InputStream openStream() {
		return new ByteArrayInputStream(bytes, 0, bytes.length);
	}

	@Override
	public final byte[] readBytes() {
		// Returns the internal array itself, so any change to it shows in later reads.
		return bytes;
	}

	@Override
	public final String toString() {
		return "inner";
	}
}
