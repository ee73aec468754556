/*
 * Lists the GL ES 1 calls the fixed-function draw code needs, on top of GlContext's texture calls.
 * GLWrapperCompat implements it over GL10, and renderers receive it in Renderer.draw. The V
 * variants change the buffer's position for the call and then put it back to 0.
 */
package com.privalor.basket.opengl;

import java.nio.Buffer;

/**
 * GL ES 1 calls. The ...V pointer calls start byteOffset bytes into the buffer.
 */
public interface FixedPipeline extends GlContext {
	/**
	 * Replaces the current matrix of the active matrix mode with the 16 floats, read column-major,
	 * as Matrix.toArray gives them.
	 */
	public void glLoadMatrixf(float[] m);

	public void glEnable(int cap);

	public void glDisable(int cap);

	public void glEnableClientState(int array);

	public void glDisableClientState(int array);

	public void glColor4f(float red, float green, float blue, float alpha);

	public void glVertexPointer(int size, int type, int stride, Buffer pointer);

	public void glTexCoordPointer(int size, int type, int stride, Buffer pointer);

	public void glNormalPointer(int type, int stride, Buffer pointer);

	/**
	 * For a ByteBuffer the offset counts bytes; with interleaved x, y, u, v floats, vertices start
	 * at 0 and texture coordinates at 8, with stride 16.
	 */
	public void glVertexPointerV(int size, int type, int stride, Buffer pointer, int byteOffset);

	public void glTexCoordPointerV(int size, int type, int stride, Buffer pointer, int byteOffset);

	public void glDrawArrays(int mode, int first, int count);

	public void glDrawElements(int mode, int count, int type, Buffer indices);

	public void glLineWidth(float width);

	public void glCullFace(int mode);

	public void glFrontFace(int mode);

	/**
	 * glLightfv with the four values of one parameter.
	 */
	public void glLightf4(int light, int pname, float v0, float v1, float v2, float v3);
}
