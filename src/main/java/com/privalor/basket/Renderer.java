/*
 * Base of everything a Layer holds. render creates the state on first use, lets beforeDraw fill
 * it, and queues the renderer with it; the queue later calls draw or drawWithShader with that same
 * object. Because the state is created once and kept, the same object comes back every frame.
 */
package com.privalor.basket;

import com.privalor.basket.opengl.FixedPipeline;
import com.privalor.basket.opengl.ShaderPipeline;
import com.privalor.basket.scene.DrawChain;

/**
 * Anything a layer holds. Drawing has two steps: render fills this renderer's state in beforeDraw
 * and queues it, and the queue later calls draw (GL ES 1) or drawWithShader (GL ES 2) with it.
 */
public abstract class Renderer {
	/**
	 * While set, every sprite state is refreshed each frame.
	 */
	public static boolean continuousRendering = false;

	// made once by createState and kept, so its version follows the renderer's
	private Object state;
	/**
	 * A separate flag so that a createState returning null is not called again every frame.
	 */
	private boolean hasState = false;

	/**
	 * The default has no state, so beforeDraw and the draw methods get null.
	 */
	protected Object createState() {
		return null;
	}

	/**
	 * Fills state for this frame; false leaves this renderer out of the queue.
	 */
	protected boolean beforeDraw(DrawChain chain, Object state) {
		return true;
	}

	public void render(DrawChain chain, DrawQueue queue) {
		if (!hasState) {
			state = createState();
			hasState = true;
		}

		if (beforeDraw(chain, state)) {
			queue.add(this, state);
		}
	}

	public abstract void draw(FixedPipeline gl, Object state);

	public abstract void drawWithShader(ShaderPipeline gl, Object state);

	public void update(long elapsed) {
	}

	/**
	 * Layer.update and Layer.render skip children that return false here.
	 */
	public boolean isVisible() {
		return true;
	}
}
