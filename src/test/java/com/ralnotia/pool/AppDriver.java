package com.ralnotia.pool;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.privalor.basket.GlStandIn;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts Main like the README does and plays it like a player: frames through the view's
 * renderer, touches in view units (the view is 720 x 480 pixels, so one pixel is one unit and
 * the centre is (360, 240)).
 */
final class AppDriver {
	/**
	 * Kept so that tests can pause, stop, destroy or resume the activity.
	 */
	final ActivityController<Main> controller;
	final Main main;

	AppDriver() {
		this(false);
	}

	/** guided: the saved settings say the tutorial is done, so every menu button answers. */
	AppDriver(boolean guided) {
		// Written before buildActivity, so Main reads it while starting.
		RuntimeEnvironment.getApplication().getSharedPreferences("Setting", 0).edit()
				.putBoolean("Guided", guided).commit();
		// a device with GL ES 2, whose shadowed GLES20 hands out texture ids
		ConfigurationInfo gl = new ConfigurationInfo();
		gl.reqGlEsVersion = 0x20000;
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
		// setup runs create, start and resume, so main is ready for input.
		controller = Robolectric.buildActivity(Main.class).setup();
		main = controller.get();
		GlStandIn.start(main.surface, 720, 480);
		// The first frames let the menu draw once before any touch.
		frames(3);
	}

	void frames(int n) {
		frames(n, 16);
	}

	void frames(int n, long ms) {
		for (int i = 0; i < n; i++) {
			// The main looper is idled for ms of clock time and then one frame is drawn, so both
			// tasks posted to the UI thread and timed game logic move forward with each frame.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
			GlStandIn.frame(main.surface);
		}
	}

	private void touch(int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Units are shifted by half the view, so (0, 0) is the pixel (360, 240) and tap(-27, -212)
		// lands at (333, 28).
		MotionEvent e = MotionEvent.obtain(t, t, action, x + 360, y + 240, 0);
		main.surface.dispatchTouchEvent(e);
		// The event is recycled once the view has handled it.
		e.recycle();
		frames(1);
	}

	/** Press and release at (x, y) in view units, then let the screen settle. */
	void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		frames(3);
	}

	/** Press at (x0, y0), drag in steps to (x1, y1), release there. */
	void drag(float x0, float y0, float x1, float y1, int steps) {
		touch(MotionEvent.ACTION_DOWN, x0, y0);
		for (int i = 1; i <= steps; i++) {
			// Points are evenly spaced: drag(0, 0, 50, 0, 2) moves to (25, 0) and then (50, 0)
			// before the release.
			touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / steps, y0 + (y1 - y0) * i / steps);
		}
		touch(MotionEvent.ACTION_UP, x1, y1);
		frames(3);
	}

	/** Pulls the power bar down by pull view units and lets go (the bar is 256 high). */
	void shoot(float pull) {
		// The bar is grabbed at y = -112 and pulled down, so shoot(150) releases at y = 38.
		drag(335.5f, -112f, 335.5f, -112f + pull, 4);
	}

	/** Half-second frames until the balls rest (state 2 is over) or the limit runs out. */
	void untilRest(int limit) {
		// Each step is 500 ms, so untilRest(200) waits at most 100 seconds of game time.
		for (int i = 0; i < limit && main.gameScene.table.state.state == 2; i++) {
			frames(1, 500);
		}
	}

	/** Where ball i is on the screen, in view units. */
	float[] ballAt(int i) {
		com.ralnotia.pool.physics.Table t = main.gameScene.table;
		// Table coordinates are scaled and offset into view units, the same units that tap and
		// drag take.
		return new float[] { t.originX + t.balls[i].x * t.scaleX, t.originY + t.balls[i].y * t.scaleY };
	}

	/** Turns the cue round the cue ball to angle degrees by dragging it. */
	void aim(float angle) {
		float[] c = ballAt(0);
		double from = Math.toRadians(main.gameScene.aimAngle);
		double to = Math.toRadians(angle);
		// The drag runs along a circle of radius 60 round the cue ball, from the cue's current
		// angle to the new one, so it never starts on the ball itself.
		drag(c[0] + 60 * (float) Math.cos(from), c[1] + 60 * (float) Math.sin(from),
				c[0] + 60 * (float) Math.cos(to), c[1] + 60 * (float) Math.sin(to), 2);
	}

	/** A human's turn: a ball in hand is put down where it lies, then the shot is aimed and played. */
	void play(float angle, float pull) {
		// In state 3 the cue ball is tapped where it already lies, which confirms its placement
		// before aiming.
		if (main.gameScene.table.state.state == 3) {
			float[] c = ballAt(0);
			tap(c[0], c[1]);
		}
		aim(angle);
		shoot(pull);
		untilRest(200);
	}

	/** Whether the table screen's part called name (a private field) is shown. */
	boolean shown(String name) {
		return ((com.privalor.basket.Renderer) field(main.gameScene, name)).isVisible();
	}

	/** A private field of o, or a static one when o is a class. */
	static Object field(Object o, String name) {
		// A Class argument means its static fields; otherwise o.getClass() would search Class
		// itself. Each superclass is tried in turn, and only a name found in none of them throws.
		for (Class<?> c = o instanceof Class ? (Class<?>) o : o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				java.lang.reflect.Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o instanceof Class ? null : o);
			} catch (ReflectiveOperationException e) {
				// look in the superclass
			}
		}
		throw new IllegalArgumentException(name);
	}

	void back() {
		// Key code 4 is KeyEvent.KEYCODE_BACK.
		main.onKeyDown(4, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, 4));
		frames(3);
	}
}
