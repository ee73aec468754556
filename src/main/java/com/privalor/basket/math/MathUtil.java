/*
 * Wraps java.lang.Math for float callers. Angles go in and come out in degrees, and results are
 * narrowed from double to float.
 */
package com.privalor.basket.math;

/**
 * Float maths with angles in degrees.
 */
public final class MathUtil {
	private MathUtil() {
	}

	public static float sqrt(float v) {
		// A negative argument gives NaN.
		return (float) Math.sqrt(v);
	}

	public static float sin(float degrees) {
		return (float) Math.sin(Math.toRadians(degrees));
	}

	public static float cos(float degrees) {
		return (float) Math.cos(Math.toRadians(degrees));
	}

	/**
	 * The angle of (x, y) in degrees, -180..180.
	 */
	public static float atan2(float y, float x) {
		// The argument order is y then x, as in Math.atan2; atan2(1, 0) is 90.
		return (float) Math.toDegrees(Math.atan2(y, x));
	}
}
