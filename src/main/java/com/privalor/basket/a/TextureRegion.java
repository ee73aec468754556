/*
 * Maps a pixel rectangle of a texture to texture coordinates once, at construction, and keeps
 * them. The getters then return fixed values, so drawing code reads coordinates without dividing
 * each frame.
 */
package com.privalor.basket.a;

/**
 * A pixel rectangle of a texture. The texture coordinates are taken against the padded size, so
 * a whole-image region of a 100x60 image padded to 128x64 ends at u 0.78125 and v 0.9375.
 */
public class TextureRegion {
	private Texture texture;
	private int width;
	private int height;
	private float u1;
	private float v1;
	private float u2;
	private float v2;

	public TextureRegion(Texture texture, int x, int y, int width, int height) {
		this.texture = texture;
		this.width = width;
		this.height = height;

		// The divisions are done in float because the padded sizes are held as floats; a region at
		// x 32 and width 64 on a 128-wide texture spans u 0.25 to 0.75.
		float pw = texture.getPaddedWidth();
		float ph = texture.getPaddedHeight();
		u1 = x / pw;
		v1 = y / ph;
		u2 = (x + width) / pw;
		v2 = (y + height) / ph;
	}

	public final Texture getTexture() {
		return texture;
	}

	public final int getWidth() {
		return width;
	}

	public final int getHeight() {
		return height;
	}

	public final float getU1() {
		return u1;
	}

	public final float getV1() {
		return v1;
	}

	public final float getU2() {
		return u2;
	}

	public final float getV2() {
		return v2;
	}
}
