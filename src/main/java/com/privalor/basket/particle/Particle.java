/*
 * A plain mutable record with public fields, so pool code can update and draw particles without
 * accessors. A new instance starts with alpha 1 and every other field 0.
 */
package com.privalor.basket.particle;

/**
 * One particle of a StaticImageParticle pool. Velocity is per update, life is in seconds, and the
 * drawn size is width and height times scale. A fresh particle has life 0 and keeps the other
 * values of its last use.
 */
public final class Particle {
	public float x;
	public float y;
	public float velocityX;
	public float velocityY;
	public float rotation;
	public float width;
	public float height;
	public float life;
	public float scale;
	public float red;
	public float green;
	public float blue;
	public float alpha = 1.0f;
}
