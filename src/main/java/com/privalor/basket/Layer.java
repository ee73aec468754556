/*
 * Groups renderers under a common offset and passes update and render down to them in insertion
 * order. render pushes a translated matrix on the chain's stack around its children so the offset
 * reaches only them. The layer never queues itself, because its render override does not call
 * Renderer.render, so its own draw methods are empty.
 */
package com.privalor.basket;

import com.privalor.basket.opengl.FixedPipeline;
import com.privalor.basket.opengl.ShaderPipeline;
import com.privalor.basket.scene.DrawChain;
import com.privalor.basket.util.MatrixStack;

/**
 * Holds up to capacity renderers in the order they were added, offset by x, y. A hidden layer is
 * neither drawn nor updated, and neither are its hidden children.
 */
public class Layer extends Renderer {
	/**
	 * Fixed at the capacity given to the constructor; add has to be called fewer times than that.
	 */
	protected Renderer[] children;
	private int size = 0;
	public float x = 0.0f;
	public float y = 0.0f;
	private boolean visible = true;

	public Layer(int capacity) {
		children = new Renderer[capacity];
	}

	public void add(Renderer child) {
		children[size++] = child;
	}

	public Renderer getItem(int index) {
		return children[index];
	}

	/**
	 * Later children move up one place.
	 */
	public void remove(Renderer child) {
		// Only the first occurrence is removed; removing [B] from [A, B, C] leaves [A, C] with
		// size 2, and a child not found leaves the layer unchanged.
		for (int i = 0; i < size; i++) {
			if (children[i] == child) {
				System.arraycopy(children, i + 1, children, i, size - i - 1);
				children[--size] = null;
				return;
			}
		}
	}

	public int size() {
		return size;
	}

	public void clear() {
		for (int i = 0; i < size; i++) {
			children[i] = null;
		}

		size = 0;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	@Override
	public boolean isVisible() {
		return visible;
	}

	/**
	 * A child may remove itself while it updates.
	 */
	@Override
	public void update(long elapsed) {
		for (int i = 0; i < size; i++) {
			Renderer child = children[i];

			if (child.isVisible()) {
				child.update(elapsed);
			}

			// When a child removes itself, the next child shifts into slot i, so i is stepped back
			// to visit that slot. For example, if B removes itself from [A, B, C] at i 1, C moves
			// to slot 1 and is updated next.
			if (children[i] != child) {
				i--;
			}
		}
	}

	@Override
	public void render(DrawChain chain, DrawQueue queue) {
		if (!visible) {
			return;
		}

		MatrixStack stack = chain.getMatrixStack();
		// Pushing before the translate and popping afterwards keeps the offset away from the
		// layer's siblings.
		stack.push();
		stack.top().translate(x, y);

		for (int i = 0; i < size; i++) {
			if (children[i].isVisible()) {
				children[i].render(chain, queue);
			}
		}

		stack.pop();
	}

	@Override
	public void draw(FixedPipeline gl, Object state) {
	}

	@Override
	public void drawWithShader(ShaderPipeline gl, Object state) {
	}
}
