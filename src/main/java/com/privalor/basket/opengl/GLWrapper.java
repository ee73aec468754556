/*
 * Passes the ShaderPipeline calls straight through to the static GLES20 methods. GameView makes
 * one whenever a GL ES 2 surface is created and hands it to the activity, the queue and the
 * resource loader. The one-element ids array is reused, so single texture names need no new array
 * on each call. glClearColor, glClear and glViewport are not part of the interface, so callers
 * need this class type to reach them.
 */
package com.privalor.basket.opengl;

import android.opengl.GLES20;

import java.nio.Buffer;

/**
 * GL ES 2 over GLES20.
 */
public class GLWrapper implements ShaderPipeline {
	private final int[] ids = new int[1];

	@Override
	public int getVersion() {
		// 2 << 16, which passes GameView's test of 131072 and above for GL ES 2.
		return 131072;
	}

	@Override
	public int glGenTexture() {
		GLES20.glGenTextures(1, ids, 0);
		return ids[0];
	}

	@Override
	public void glDeleteTexture(int texture) {
		ids[0] = texture;
		GLES20.glDeleteTextures(1, ids, 0);
	}

	@Override
	public void glBindTexture(int target, int texture) {
		GLES20.glBindTexture(target, texture);
	}

	@Override
	public void glTexParameterf(int target, int pname, float param) {
		GLES20.glTexParameterf(target, pname, param);
	}

	@Override
	public void glUseProgram(int program) {
		GLES20.glUseProgram(program);
	}

	@Override
	public int bglCompileShader(int type, byte[] source) {
		int shader = GLES20.glCreateShader(type);
		// The bytes are decoded with the platform's default charset.
		GLES20.glShaderSource(shader, new String(source));
		GLES20.glCompileShader(shader);
		return shader;
	}

	@Override
	public int bglLinkProgram(int vertexShader, int fragmentShader) {
		int program = GLES20.glCreateProgram();
		// Both shaders stay attached after linking; GL keeps a deleted shader alive until it is
		// detached.
		GLES20.glAttachShader(program, vertexShader);
		GLES20.glAttachShader(program, fragmentShader);
		GLES20.glLinkProgram(program);
		return program;
	}

	@Override
	public void glDeleteShader(int shader) {
		GLES20.glDeleteShader(shader);
	}

	@Override
	public void glBindAttribLocation(int program, int index, String name) {
		GLES20.glBindAttribLocation(program, index, name);
	}

	@Override
	public int glGetAttribLocation(int program, String name) {
		return GLES20.glGetAttribLocation(program, name);
	}

	@Override
	public void glEnableVertexAttribArray(int index) {
		GLES20.glEnableVertexAttribArray(index);
	}

	@Override
	public void glDisableVertexAttribArray(int index) {
		GLES20.glDisableVertexAttribArray(index);
	}

	@Override
	public void glVertexAttribPointer(int index, int size, int type, boolean normalized,
			int stride, Buffer pointer) {
		GLES20.glVertexAttribPointer(index, size, type, normalized, stride, pointer);
	}

	@Override
	public void glVertexAttribPointerV(int index, int size, int type, boolean normalized,
			int stride, Buffer pointer, int byteOffset) {
		// GLES20 reads from the buffer's current position, so the offset is applied as the
		// position. Afterwards the position is always set to 0, whatever it was before; for a
		// ByteBuffer this offset counts bytes.
		pointer.position(byteOffset);
		GLES20.glVertexAttribPointer(index, size, type, normalized, stride, pointer);
		pointer.position(0);
	}

	@Override
	public void glDrawArrays(int mode, int first, int count) {
		GLES20.glDrawArrays(mode, first, count);
	}

	@Override
	public void glDrawElements(int mode, int count, int type, Buffer indices) {
		GLES20.glDrawElements(mode, count, type, indices);
	}

	@Override
	public void glLineWidth(float width) {
		GLES20.glLineWidth(width);
	}

	public void glClearColor(float red, float green, float blue, float alpha) {
		GLES20.glClearColor(red, green, blue, alpha);
	}

	public void glClear(int mask) {
		GLES20.glClear(mask);
	}

	public void glViewport(int x, int y, int width, int height) {
		GLES20.glViewport(x, y, width, height);
	}
}
