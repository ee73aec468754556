/*
 * Reads an Android raw resource, by id, through Util.context.
 */
package com.privalor.basket.a;

import com.privalor.basket.util.Util;

import java.io.IOException;
import java.io.InputStream;

public final class ResourceSource implements DataSource {
	private int resourceId;

	public ResourceSource(int resourceId) {
		this.resourceId = resourceId;
	}

	@Override
	public final InputStream openStream() {
		// openRawResource throws Resources.NotFoundException for an unknown id.
		return Util.context.getResources().openRawResource(resourceId);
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
		// Uses the resource's full name rather than its numeric id.
		return "Resource: " + Util.context.getResources().getResourceName(resourceId);
	}
}
