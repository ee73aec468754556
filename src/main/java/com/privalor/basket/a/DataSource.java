/*
 * Supplies raw bytes, either as a stream or read whole into an array.
 */
package com.privalor.basket.a;

import java.io.InputStream;

public interface DataSource {
	public InputStream openStream();

	public byte[] readBytes();
}
