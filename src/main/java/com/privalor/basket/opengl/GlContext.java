/*
 * Holds the texture calls that both GL ES versions share, so texture and resource code can work
 * with either wrapper. getVersion tells callers which pipeline they actually have.
 */
package com.privalor.basket.opengl;

/**
 * The GL calls every version offers: texture handling and the version itself (131072 and above is
 * GL ES 2).
 */
public interface GlContext {
	public int getVersion();

	/**
	 * Each call creates and returns exactly one new texture name.
	 */
	public int glGenTexture();

	public void glDeleteTexture(int texture);

	public void glBindTexture(int target, int texture);

	public void glTexParameterf(int target, int pname, float param);
}
