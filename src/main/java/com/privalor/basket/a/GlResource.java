package com.privalor.basket.a;

import com.privalor.basket.opengl.GlContext;

/**
 * A resource uploaded to GL. isLoaded means a GL handle is held, and clearQueued allows queuing
 * again.
 */
public interface GlResource {
	/**
	 * Uploads the resource to the given GL context.
	 * 
	 * @param gl The GlContext to load into.
	 */
	public void load(GlContext gl);

	public boolean isLoaded();

	public void unload();

	public void clearQueued();
}
