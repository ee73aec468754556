/*
 * Implements FixedPipeline by forwarding each call to the GL10 that was passed to
 * onSurfaceCreated. GameView builds a new one for each GL ES 1 surface, since the GL10 belongs to
 * that context. The ids and values arrays are reused scratch space, so texture-name and light
 * calls allocate nothing. glClearColor, glClear and glViewport are only on this class, not on the
 * interface.
 */
package com.privalor.basket.opengl;

import java.nio.Buffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * GL ES 1 over the GL10 the surface hands out.
 */
public class GLWrapperCompat implements FixedPipeline {
	private final GL10 gl;
	private final int[] ids = new int[1];
	private final float[] values = new float[4];

	public GLWrapperCompat(GL10 gl) {
		// Kept for the life of this wrapper; once the context is lost, a new wrapper replaces this
		// one.
		this.gl = gl;
	}

	@Override
	public int getVersion() {
		// 1 << 16, below GameView's 131072 threshold, so this context takes the GL ES 1 path.
		return 65536;
	}

	@Override
	public int glGenTexture() {
		gl.glGenTextures(1, ids, 0);
		return ids[0];
	}

	@Override
	public void glDeleteTexture(int texture) {
		ids[0] = texture;
		gl.glDeleteTextures(1, ids, 0);
	}

	@Override
	public void glBindTexture(int target, int texture) {
		gl.glBindTexture(target, texture);
	}

	@Override
	public void glTexParameterf(int target, int pname, float param) {
		gl.glTexParameterf(target, pname, param);
	}

	@Override
	public void glLoadMatrixf(float[] m) {
		// Reads 16 floats from index 0 of the array.
		gl.glLoadMatrixf(m, 0);
	}

	@Override
	public void glEnable(int cap) {
		gl.glEnable(cap);
	}

	@Override
	public void glDisable(int cap) {
		gl.glDisable(cap);
	}

	@Override
	public void glEnableClientState(int array) {
		gl.glEnableClientState(array);
	}

	@Override
	public void glDisableClientState(int array) {
		gl.glDisableClientState(array);
	}

	@Override
	public void glColor4f(float red, float green, float blue, float alpha) {
		gl.glColor4f(red, green, blue, alpha);
	}

	@Override
	public void glVertexPointer(int size, int type, int stride, Buffer pointer) {
		gl.glVertexPointer(size, type, stride, pointer);
	}

	@Override
	public void glTexCoordPointer(int size, int type, int stride, Buffer pointer) {
		gl.glTexCoordPointer(size, type, stride, pointer);
	}

	@Override
	public void glNormalPointer(int type, int stride, Buffer pointer) {
		gl.glNormalPointer(type, stride, pointer);
	}

	@Override
	public void glVertexPointerV(int size, int type, int stride, Buffer pointer, int byteOffset) {
		// GL10 reads from the buffer's current position, so the offset is applied as the position
		// and then reset to 0. For a ByteBuffer the offset counts bytes.
		pointer.position(byteOffset);
		gl.glVertexPointer(size, type, stride, pointer);
		pointer.position(0);
	}

	@Override
	public void glTexCoordPointerV(int size, int type, int stride, Buffer pointer, int byteOffset) {
		pointer.position(byteOffset);
		gl.glTexCoordPointer(size, type, stride, pointer);
		pointer.position(0);
	}

	@Override
	public void glDrawArrays(int mode, int first, int count) {
		gl.glDrawArrays(mode, first, count);
	}

	@Override
	public void glDrawElements(int mode, int count, int type, Buffer indices) {
		gl.glDrawElements(mode, count, type, indices);
	}

	@Override
	public void glLineWidth(float width) {
		gl.glLineWidth(width);
	}

	@Override
	public void glCullFace(int mode) {
		gl.glCullFace(mode);
	}

	@Override
	public void glFrontFace(int mode) {
		gl.glFrontFace(mode);
	}

	@Override
	public void glLightf4(int light, int pname, float v0, float v1, float v2, float v3) {
		values[0] = v0;
		values[1] = v1;
		values[2] = v2;
		values[3] = v3;
		// The four values are copied into the reused array so that glLightfv can read them at
		// offset 0.
		gl.glLightfv(light, pname, values, 0);
	}

	public void glClearColor(float red, float green, float blue, float alpha) {
		gl.glClearColor(red, green, blue, alpha);
	}

	public void glClear(int mask) {
		gl.glClear(mask);
	}

	public void glViewport(int x, int y, int width, int height) {
		gl.glViewport(x, y, width, height);
	}
}
