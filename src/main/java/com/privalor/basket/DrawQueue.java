/*
 * Queues renderers with their states in submit order and replays them in that order on either GL
 * pipeline. A layer fills the queue during a frame, draw or drawWithShader replays it, and clear
 * empties it for the next layer. Index i of the two parallel arrays always holds one renderer and
 * the state it queued.
 */
package com.privalor.basket;

import com.privalor.basket.opengl.FixedPipeline;
import com.privalor.basket.opengl.ShaderPipeline;

/**
 * Renderers and their states in submit order; replayed in the same order.
 */
public class DrawQueue {
	private Renderer[] renderers = new Renderer[256];
	private Object[] states = new Object[256];
	private int size = 0;

	public void add(Renderer renderer, Object state) {
		// When full, both arrays double together so their indices stay paired; 256 entries grow to
		// 512, then 1024.
		if (size == renderers.length) {
			Renderer[] r = new Renderer[size * 2];
			Object[] s = new Object[size * 2];
			System.arraycopy(renderers, 0, r, 0, size);
			System.arraycopy(states, 0, s, 0, size);
			renderers = r;
			states = s;
		}

		renderers[size] = renderer;
		states[size] = state;
		size++;
	}

	/**
	 * Nulls only the used slots so renderers and states are no longer referenced; the grown
	 * capacity is kept.
	 */
	public void clear() {
		for (int i = 0; i < size; i++) {
			renderers[i] = null;
			states[i] = null;
		}

		size = 0;
	}

	public int size() {
		return size;
	}

	public void draw(FixedPipeline gl) {
		for (int i = 0; i < size; i++) {
			renderers[i].draw(gl, states[i]);
		}
	}

	public void drawWithShader(ShaderPipeline gl) {
		for (int i = 0; i < size; i++) {
			renderers[i].drawWithShader(gl, states[i]);
		}
	}
}
