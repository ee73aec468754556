/*
 * Keeps a growing array of matrices where push copies the top into the next slot and pop only
 * lowers the depth. The array doubles when a push reaches its last slot, e.g. from 1 to 2 to 4.
 */
package com.privalor.basket.util;

import com.privalor.basket.math.Matrix;

/**
 * push copies the top, and top is changed in place.
 */
public final class MatrixStack {
	private Matrix[] matrices = new Matrix[] { new Matrix() };
	private int depth = 0;

	public final Matrix top() {
		return matrices[depth];
	}

	public final void push() {
		if (depth + 1 == matrices.length) {
			Matrix[] grown = new Matrix[matrices.length * 2];
			System.arraycopy(matrices, 0, grown, 0, matrices.length);
			for (int i = matrices.length; i < grown.length; i++) {
				grown[i] = new Matrix();
			}
			matrices = grown;
		}

		matrices[depth].copyTo(matrices[depth + 1]);
		depth++;
	}

	public final void pop() {
		depth--;
	}
}
