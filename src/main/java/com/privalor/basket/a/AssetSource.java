/*
 * Reads a named file from the app's assets through the shared Util.context.
 */
package com.privalor.basket.a;

import android.util.Log;

import com.privalor.basket.util.Util;

import java.io.IOException;
import java.io.InputStream;

public final class AssetSource implements DataSource {
	private String path;

	public AssetSource(String path) {
		this.path = path;
	}

	@Override
	public final InputStream openStream() {
		try {
			// On failure this logs the path and returns null.
			return Util.context.getAssets().open(path);
		} catch (IOException e) {
			Log.e("Basket", "Cannot open asset " + path);
			e.printStackTrace();
		}

		return null;
	}

	@Override
	public final byte[] readBytes() {
		InputStream stream = openStream();
		byte[] bytes;

		// An IOException while reading or closing makes the result null.
		try {
			bytes = Util.readBytes(stream);
			stream.close();
		} catch (IOException e) {
			bytes = null;
		}

		return bytes;
	}

	@Override
	public final String toString() {
		return "Asset: " + path;
	}
}
