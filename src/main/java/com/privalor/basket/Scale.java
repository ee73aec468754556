/*
 * Holds the scale from screen pixels to view units. Input.queue multiplies raw touch coordinates
 * by these, so with x at 0.5 pixel 200 becomes 100.
 */
package com.privalor.basket;

/**
 * View units per screen pixel; touch positions are multiplied by these.
 */
public final class Scale {
	public static float x = 1.0f;
	public static float y = 1.0f;

	private Scale() {
	}
}
