/*
 * Holds the projection and the matrix stack that the current scene's renderers build on; draw
 * resets the top of the stack to the projection before each scene.
 */
package com.privalor.basket.scene;

import com.privalor.basket.DrawQueue;
import com.privalor.basket.math.Matrix;
import com.privalor.basket.util.MatrixStack;

/**
 * The view layer GameView draws: it submits the current scene with a projection whose origin is
 * the view centre, y down, in view units.
 */
public class Viewport implements DrawChain {
	private final MatrixStack stack = new MatrixStack();
	private final Matrix projection = new Matrix();

	public void setViewSize(float width, float height) {
		Matrix.IDENTITY.copyTo(projection);
		// Maps view units to clip space: with a width of 800, x = 400 lands at 1; the negative y
		// factor turns y down.
		projection.scale(2.0f / width, -2.0f / height);
	}

	@Override
	public MatrixStack getMatrixStack() {
		return stack;
	}

	/**
	 * Submits the visible renderers of scene into queue.
	 */
	public void draw(Scene scene, DrawQueue queue) {
		// Overwrites the top each draw, so matrix changes made during the last frame do not carry
		// over.
		projection.copyTo(stack.top());

		if (scene != null && scene.isVisible()) {
			scene.render(this, queue);
		}
	}
}
