/*
 * Draws while resources load. Each of the two steps has one overload per pipeline, so one
 * implementation can serve both GL ES 2 and GL ES 1.
 */
package com.privalor.basket.b;

import com.privalor.basket.opengl.FixedPipeline;
import com.privalor.basket.opengl.ShaderPipeline;

/**
 * Draws while ResourceManager loads: begin once when loading starts, render before each resource.
 */
public interface RenderCallback {
	public void begin(ShaderPipeline gl);

	public void begin(FixedPipeline gl);

	public void render(ShaderPipeline gl);

	public void render(FixedPipeline gl);
}
