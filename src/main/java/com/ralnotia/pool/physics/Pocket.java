/*
 * Holds one pocket's fixed centre, read by the capture test and the shot planner, and a marker
 * status.
 */
package com.ralnotia.pool.physics;

/**
 * One of the table's six pockets, in table units.
 */
public final class Pocket
{
	public final float x;
	public final float y;
	/** What the pocket's marker shows: 1, 4 or 5 pulse, any other value none. */
	public int status;

	public Pocket(float x, float y)
	{
		this.x = x;
		this.y = y;
	}

	public final float getX()
	{
		return this.x;
	}

	public final float getY()
	{
		return this.y;
	}
}
