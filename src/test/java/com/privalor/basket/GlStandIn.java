/*
 * A dynamic proxy implementing GL10 and GL11 answers each call by its return type. Only
 * glGenTextures does real work, so textures get distinct ids. start calls the view's
 * onSurfaceCreated and then onSurfaceChanged, and frame calls onDrawFrame with a fresh proxy each
 * time.
 */
package com.privalor.basket;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * GL10 for tests: every call does nothing and returns 0, false or null, but glGenTextures hands out
 * new names as a device does. Frames are driven through the view's own renderer callbacks.
 */
public final class GlStandIn {
	/**
	 * Static, so ids stay unique across every proxy in the test run.
	 */
	private static int lastName;

	private GlStandIn() {
	}

	public static GL10 gl() {
		return (GL10) Proxy.newProxyInstance(GlStandIn.class.getClassLoader(),
				new Class<?>[] { GL10.class, GL11.class }, (proxy, method, args) -> {
					// The int[] overload takes a count, an array and an offset, and fills
					// array[offset] through array[offset + count - 1].
					if (method.getName().equals("glGenTextures") && args[1] instanceof int[]) {
						int[] names = (int[]) args[1];
						for (int i = 0; i < (Integer) args[0]; i++) {
							names[(Integer) args[2] + i] = ++lastName;
						}
						return null;
					}
					Class<?> t = method.getReturnType();
					if (t == boolean.class) {
						return false;
					}
					if (t == int.class) {
						return 0;
					}
					if (t == float.class) {
						return 0.0f;
					}
					// Void methods and object returns both get null.
					return null;
				});
	}

	public static void start(GameView v, int w, int h) {
		GL10 gl = gl();
		v.onSurfaceCreated(gl, null);
		v.onSurfaceChanged(gl, w, h);
	}

	public static void frame(GameView v) {
		v.onDrawFrame(gl());
	}
}
