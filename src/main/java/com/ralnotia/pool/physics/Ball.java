/*
 * Holds a ball's table position, velocity, and whether it is on the cloth or falling into a
 * pocket; the table moves it, and place puts it back at rest.
 */
package com.ralnotia.pool.physics;

import com.privalor.basket.a.Texture;
import com.privalor.basket.particle.Particle;
import com.ralnotia.pool.Assets;
import com.ralnotia.pool.ResIds;

/**
 * One ball on the table, in table units. Index 0 is the cue ball, index n ball n.
 */
public final class Ball
{
	/**
	 * A diameter of 94.3 units; two centres closer than that count as touching.
	 */
	public static final float RADIUS = 47.15F;
	public final int id;
	public float x;
	public float y;
	public float radius = RADIUS;
	public boolean onTable;
	/** Velocity in table units a second. */
	public float vx;
	public float vy;
	/** The lifted ball's shadow and its spot on the cloth while it is dragged. */
	public Particle shadow;
	public Particle marker;
	/**
	 * Stays true while the ball sinks, so it is still drawn until the fall ends.
	 */
	boolean visible;
	/** Milliseconds left of the fall into a pocket. */
	long sinkTime;
	/**
	 * The pocket the ball falls toward, set when it is pocketed.
	 */
	Pocket pocket;
	private Texture texture;

	public Ball(int id)
	{
		this.id = id;
	}

	/** Puts the ball at rest on the table at (x, y). */
	public final void place(float x, float y)
	{
		this.x = x;
		this.y = y;
		this.vx = 0.0F;
		this.vy = 0.0F;
		this.onTable = true;
		this.visible = true;
		// Clears any fall in progress, so isSinking is false after a re-rack.
		this.sinkTime = 0L;
	}

	public final boolean isSinking()
	{
		return this.sinkTime > 0L;
	}

	public final void setVisible(boolean visible)
	{
		this.visible = visible;
	}

	public final Texture getTexture()
	{
		if (this.texture == null)
			this.texture = Assets.getTexture(ResIds.lookup("drawable", "ball_" + this.id));
		return this.texture;
	}
}
