/*
 * A static slot for the current GL context, read across classes; the private constructor stops
 * instances being made.
 */
package com.privalor.basket.util;

import com.privalor.basket.opengl.GlContext;

/**
 * The GL context of the current surface; GameView sets it when the surface is created.
 */
public final class GlHolder {
	public static GlContext context;

	private GlHolder() {
	}
}
