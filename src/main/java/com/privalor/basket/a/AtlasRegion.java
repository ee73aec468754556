/*
 * A texture region that also records whether its image is rotated, and the offset pair read from
 * the atlas.
 */
package com.privalor.basket.a;

public final class AtlasRegion extends TextureRegion {
	private boolean rotated = false;
	private int offsetX;
	private int offsetY;

	public AtlasRegion(Texture texture, boolean rotated, int x, int y, int width, int height, int offsetX, int offsetY) {
		super(texture, x, y, width, height);

		this.rotated = rotated;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}
}
