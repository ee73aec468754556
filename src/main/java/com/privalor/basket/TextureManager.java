/*
 * Frees one texture's GL copy through the context that GameView publishes in GlHolder. Before any
 * surface exists, or for a null texture, unload does nothing.
 */
package com.privalor.basket;

import com.privalor.basket.a.Texture;
import com.privalor.basket.util.GlHolder;

/**
 * Frees textures a screen no longer uses.
 */
public class TextureManager {
	/**
	 * Deletes the texture's GL copy; it loads again when next bound.
	 */
	public void unload(Texture texture) {
		if (texture != null && GlHolder.context != null) {
			texture.releaseTexture(GlHolder.context);
		}
	}
}
