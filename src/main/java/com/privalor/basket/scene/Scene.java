/*
 * A root layer that shifts everything it draws by the shake offset. render pushes a copy of the
 * top matrix, translates it and lets Layer submit the children under it, then pops, so the offset
 * never reaches draws made after this scene.
 */
package com.privalor.basket.scene;

import com.privalor.basket.DrawQueue;
import com.privalor.basket.Layer;
import com.privalor.basket.util.MatrixStack;

/**
 * The root of one screen. width and height are the view size; shakeX, shakeY move the whole
 * screen. update is the screen's frame hook and updates no child by itself: each screen updates
 * the children it wants.
 */
public class Scene extends Layer {
	public float width;
	public float height;
	public float shakeX = 0.0f;
	public float shakeY = 0.0f;

	public Scene(int capacity) {
		super(capacity);
	}

	@Override
	public void update(long elapsed) {
	}

	/**
	 * Takes the new view size.
	 */
	public void onSurfaceChanged(float width, float height) {
		this.width = width;
		this.height = height;
	}

	@Override
	public void render(DrawChain chain, DrawQueue queue) {
		MatrixStack stack = chain.getMatrixStack();
		stack.push();
		stack.top().translate(shakeX, shakeY);
		super.render(chain, queue);
		stack.pop();
	}
}
