/*
 * Static helpers for the renderers: direct, native-order byte buffers of floats, writes of lines
 * and rects at float offsets, and an index pattern joining rects into one triangle strip; it also
 * holds the app context and reads whole streams.
 */
package com.privalor.basket.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The app context and helpers for direct, native-order buffers. Offsets count floats.
 */
public final class Util {
	public static Context context;

	private Util() {
	}

	/**
	 * Reads the stream to its end; a null stream (one that could not be opened) throws.
	 */
	public static byte[] readBytes(InputStream stream) throws IOException {
		if (stream == null) {
			throw new IOException("no stream");
		}

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		int n;

		while ((n = stream.read(chunk)) != -1) {
			out.write(chunk, 0, n);
		}

		return out.toByteArray();
	}

	public static ByteBuffer allocateFloats(int count) {
		// Four bytes per float, direct and in native byte order.
		return ByteBuffer.allocateDirect(count * 4).order(ByteOrder.nativeOrder());
	}

	public static ByteBuffer toBuffer(float[] values) {
		ByteBuffer buffer = allocateFloats(values.length);
		// The put goes through a float view, so the byte buffer's own position stays at 0.
		buffer.asFloatBuffer().put(values);
		return buffer;
	}

	public static void writeLine2D(ByteBuffer buffer, int offset, float x1, float y1, float x2,
			float y2) {
		// Absolute puts at byte offsets leave the buffer's position alone; float offset 2 starts
		// at byte 8.
		int at = offset * 4;
		buffer.putFloat(at, x1);
		buffer.putFloat(at + 4, y1);
		buffer.putFloat(at + 8, x2);
		buffer.putFloat(at + 12, y2);
	}

	/**
	 * Writes the corners (x, y), (x, y + h), (x + w, y), (x + w, y + h), a triangle strip.
	 */
	public static void writeRect2D(ByteBuffer buffer, int offset, float x, float y, float w,
			float h) {
		writeLine2D(buffer, offset, x, y, x, y + h);
		// The second pair starts four floats after the first, so one rect takes eight floats.
		writeLine2D(buffer, offset + 4, x + w, y, x + w, y + h);
	}

	/**
	 * Six byte indices a rect for one triangle strip: the first and last corner are repeated,
	 * so the rects are joined by empty triangles.
	 */
	public static void writeRectsIndexBuffer(ByteBuffer buffer, int rectCount) {
		buffer.position(0);

		for (int i = 0; i < rectCount; i++) {
			// Rect i uses vertices 4i..4i+3, so rect 1 writes 4, 4, 5, 6, 7, 7; byte indices reach
			// vertex 255 at most, which is 64 rects.
			int v = i * 4;
			buffer.put((byte) v);
			buffer.put((byte) v);
			buffer.put((byte) (v + 1));
			buffer.put((byte) (v + 2));
			buffer.put((byte) (v + 3));
			buffer.put((byte) (v + 3));
		}

		buffer.position(0);
	}

	public static void copyFloatBuffer(ByteBuffer dst, int dstOffset, ByteBuffer src,
			int srcOffset, int count) {
		for (int i = 0; i < count; i++) {
			// Copies count floats one at a time with absolute gets and puts, so neither buffer's
			// position moves.
			dst.putFloat((dstOffset + i) * 4, src.getFloat((srcOffset + i) * 4));
		}
	}
}
