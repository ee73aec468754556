/*
 * A mutable 4x4 transform stored column-major, so column j sits at m[4j] to m[4j+3]. translate,
 * rotate and scale work only on the x, y and translation columns, which is all a 2D sprite
 * transform needs. toArray hands out the live backing array, which GL uniform and matrix loads
 * read directly.
 */
package com.privalor.basket.math;

/**
 * 4x4 column-major matrix. translate, rotate and scale multiply on the right, so they act in the
 * current local space.
 */
public class Matrix {
	public static final Matrix IDENTITY = new Matrix();

	private final float[] m = new float[16];

	public Matrix() {
		m[0] = m[5] = m[10] = m[15] = 1.0f;
	}

	public final float[] toArray() {
		return m;
	}

	public final void copyTo(Matrix dst) {
		System.arraycopy(m, 0, dst.m, 0, 16);
	}

	/**
	 * Adds x times column 0 plus y times column 1 to column 3; an identity matrix after
	 * translate(3, 4) has m[12] 3 and m[13] 4.
	 */
	public final void translate(float x, float y) {
		for (int i = 0; i < 4; i++) {
			m[12 + i] += m[i] * x + m[4 + i] * y;
		}
	}

	/**
	 * Turns about the z axis by the given degrees.
	 */
	public final void rotate(float degrees) {
		double r = Math.toRadians(degrees);
		float c = (float) Math.cos(r);
		float s = (float) Math.sin(r);

		// Column 0 becomes c·col0 + s·col1 and column 1 becomes c·col1 − s·col0. At 90 degrees on
		// the identity, the x axis turns to (0, 1) and the y axis to (−1, 0).
		for (int i = 0; i < 4; i++) {
			float a = m[i];
			float b = m[4 + i];
			m[i] = a * c + b * s;
			m[4 + i] = b * c - a * s;
		}
	}

	/**
	 * Scales columns 0 and 1 only, so z and the translation stay as they are.
	 */
	public final void scale(float x, float y) {
		for (int i = 0; i < 4; i++) {
			m[i] *= x;
			m[4 + i] *= y;
		}
	}
}
