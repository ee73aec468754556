/*
 * Caches textures in three maps keyed by drawable id, atlas asset name and page file name, so each
 * is built once and shared. Every method is synchronized on the class, so loads from different
 * threads cannot make two objects for one key. release only removes map entries; it calls nothing
 * on the objects it drops.
 */
package com.ralnotia.pool;

import com.privalor.basket.a.AssetSource;
import com.privalor.basket.a.ResourceSource;
import com.privalor.basket.a.Texture;
import com.privalor.basket.a.TextureAtlas;

import java.util.HashMap;

/**
 * Loads each texture, atlas and atlas page once and hands out the same object afterwards.
 * Textures come from drawables by resource id, atlases and their page images from assets by name.
 */
public final class Assets {
	private static HashMap<Integer, Texture> textures = new HashMap<Integer, Texture>();
	private static HashMap<String, TextureAtlas> atlases = new HashMap<String, TextureAtlas>();
	private static HashMap<String, Texture> pages = new HashMap<String, Texture>();

	public static synchronized Texture getTexture(int resId) {
		// A miss builds the texture and stores it before returning, so later calls with the same
		// id get this same object.
		Texture texture = textures.get(resId);

		if (texture == null) {
			texture = new Texture(new ResourceSource(resId));
			textures.put(resId, texture);
		}

		return texture;
	}

	public static synchronized TextureAtlas getAtlas(String name) {
		TextureAtlas atlas = atlases.get(name);

		if (atlas == null) {
			atlas = new TextureAtlas(new AssetSource(name));
			atlases.put(name, atlas);
		}

		return atlas;
	}

	/**
	 * The page image of an atlas, read from assets under the name its page line gives.
	 */
	public static synchronized Texture load(String fileName) {
		Texture texture = pages.get(fileName);

		if (texture == null) {
			texture = new Texture(new AssetSource(fileName));
			pages.put(fileName, texture);
		}

		return texture;
	}

	/**
	 * Forgets one texture, so the next getTexture of that id loads it again.
	 */
	public static synchronized void release(int resId) {
		// Objects already handed out stay with their holders; only the cache forgets them.
		textures.remove(resId);
	}

	public static synchronized void release() {
		textures.clear();
		atlases.clear();
		pages.clear();
	}
}
