/*
 * Lists the GL ES 2 calls the shader draw code needs. GLWrapper implements it over GLES20, and
 * renderers receive it in drawWithShader. The two bgl helpers wrap several GL steps each and
 * return the resulting handle.
 */
package com.privalor.basket.opengl;

import java.nio.Buffer;

/**
 * GL ES 2 calls. The ...V pointer call starts byteOffset bytes into the buffer.
 */
public interface ShaderPipeline extends GlContext {
	public void glUseProgram(int program);

	/**
	 * Creates and compiles a shader of the given type from its source text; returns its id.
	 */
	public int bglCompileShader(int type, byte[] source);

	/**
	 * Creates a program, attaches both shaders and links it; returns its id.
	 */
	public int bglLinkProgram(int vertexShader, int fragmentShader);

	/**
	 * Can be called once the program is linked; the shader stays alive while it is still attached.
	 */
	public void glDeleteShader(int shader);

	/**
	 * This only takes effect when called before bglLinkProgram links the program.
	 */
	public void glBindAttribLocation(int program, int index, String name);

	public int glGetAttribLocation(int program, String name);

	public void glEnableVertexAttribArray(int index);

	public void glDisableVertexAttribArray(int index);

	public void glVertexAttribPointer(int index, int size, int type, boolean normalized, int stride,
			Buffer pointer);

	/**
	 * The buffer's position is set to byteOffset for the call and then reset to 0; for a
	 * ByteBuffer the offset counts bytes.
	 */
	public void glVertexAttribPointerV(int index, int size, int type, boolean normalized,
			int stride, Buffer pointer, int byteOffset);

	public void glDrawArrays(int mode, int first, int count);

	public void glDrawElements(int mode, int count, int type, Buffer indices);

	public void glLineWidth(float width);
}
