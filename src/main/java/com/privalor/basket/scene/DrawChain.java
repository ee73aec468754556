/*
 * Gives renderers the shared matrix stack they push, change and pop while they submit.
 */
package com.privalor.basket.scene;

import com.privalor.basket.util.MatrixStack;

/**
 * What renderers see while they submit: the matrix stack, whose base maps view units to the
 * screen.
 */
public interface DrawChain {
	public MatrixStack getMatrixStack();
}
