/*
 * Runs the engine on a Robolectric activity with GlStandIn as the GL. start sets the device's GL
 * ES version, builds TestActivity and gives the view an 800 by 480 surface. Tests then push
 * MotionEvents into the view and call GlStandIn.frame to run update and draw. TestActivity turns
 * each new pointer into a capture on the first target whose hitTest accepts it, with the scene
 * centre as origin. Scale is static and one test changes it, so tearDown restores it.
 */
package com.privalor.basket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.privalor.basket.a.ResourceManager;
import com.privalor.basket.a.ResourceSource;
import com.privalor.basket.a.Texture;
import com.privalor.basket.opengl.FixedPipeline;
import com.privalor.basket.opengl.GLWrapper;
import com.privalor.basket.opengl.GLWrapperCompat;
import com.privalor.basket.opengl.GlContext;
import com.privalor.basket.opengl.ShaderPipeline;
import com.privalor.basket.scene.Scene;
import com.privalor.basket.scene.TouchListener;
import com.privalor.basket.scene.Viewport;
import com.privalor.basket.sound.SoundManager;
import com.privalor.basket.sprite.Sprite;
import com.ralnotia.pool.R;
import com.ralnotia.pool.widget.Button;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EngineTest {
	/** Captures a new pointer for the first target under it, centred like the game's screens. */
	public static class TestActivity extends GameActivity {
		final Viewport viewport = new Viewport();
		final Scene scene = new Scene(8);
		final List<TouchListener> targets = new ArrayList<TouchListener>();

		@Override
		public void onCreate(Bundle state) {
			// The surface and its viewport layer are created before the base onCreate runs, and
			// the scene becomes current only after it.
			surface = GameView.create(this);
			surface.addLayer(viewport);
			super.onCreate(state);
			setCurrentScreen(scene);
		}

		@Override
		public void onInput(int id) {
			Pointer p = Input.getPointer(id);
			// Half the scene size: pointer coordinates are shifted so that the scene centre is
			// 0,0, the origin button positions use.
			float w = scene.width / 2, h = scene.height / 2;
			for (TouchListener t : targets) {
				if (t.hitTest(p.x - w, p.y - h)) {
					// The same offsets go to capture, so the target's later moves arrive in the
					// same centred coordinates.
					Input.capture(id, t, w, h);
					return;
				}
			}
		}

		@Override
		public void surfaceChanged(GLWrapper gl, int w, int h) {
			super.surfaceChanged(gl, w, h);
			// Both GL paths resize the viewport and the scene in the same way, so touch mapping
			// does not depend on the GL version.
			viewport.setViewSize(w, h);
			scene.onSurfaceChanged(w, h);
		}

		@Override
		public void surfaceChangedCompat(GLWrapperCompat gl, int w, int h) {
			super.surfaceChangedCompat(gl, w, h);
			viewport.setViewSize(w, h);
			scene.onSurfaceChanged(w, h);
		}
	}

	/** Counts its updates and draws. */
	static class Counter extends Renderer {
		int updates, draws;

		@Override
		public void update(long elapsed) {
			updates++;
		}

		@Override
		public void draw(FixedPipeline gl, Object state) {
			draws++;
		}

		@Override
		public void drawWithShader(ShaderPipeline gl, Object state) {
			draws++;
		}
	}

	private TestActivity activity;

	private TestActivity start(int glVersion) {
		ConfigurationInfo info = new ConfigurationInfo();
		// Most tests pass 0. 0x10000 and 0x20000 are GL ES 1 and 2, and the sprite shaders load
		// only under the latter.
		info.reqGlEsVersion = glVersion;
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
		activity = Robolectric.buildActivity(TestActivity.class).setup().get();
		// Gives the view a surface, so the scene size is known before any touch.
		GlStandIn.start(activity.surface, 800, 480);
		return activity;
	}

	@After
	public void tearDown() {
		Scale.x = Scale.y = 1.0f;
	}

	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		activity.surface.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	private void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		// A frame after each touch lets the engine handle the down and the up separately.
		GlStandIn.frame(activity.surface);
		touch(MotionEvent.ACTION_UP, x, y);
		GlStandIn.frame(activity.surface);
	}

	private Button button(List<Integer> clicks, int actionId) {
		// No texture is needed: only the size, action id and listener matter for hit testing and
		// clicks.
		Button b = new Button((Texture) null);
		b.setSize(100, 60);
		b.actionId = actionId;
		b.listener = clicks::add;
		activity.scene.add(b);
		activity.targets.add(b);
		return b;
	}

	@Test
	public void buttonClicksOnceThroughTheFrame() {
		start(0);
		List<Integer> clicks = new ArrayList<Integer>();
		// Tap at pixel 300,240 with Scale 1: 300 - 400 = -100 and 240 - 240 = 0, the button's
		// centre, so one click with id 7.
		button(clicks, 7).setPosition(-100, 0);
		tap(300, 240);
		assertEquals(List.of(7), clicks);
	}

	@Test
	public void hiddenOrDisabledButtonFiresNothing() {
		start(0);
		List<Integer> clicks = new ArrayList<Integer>();
		button(clicks, 1).setVisible(false);
		// Both taps hit the scene centre, and the hidden button and the disabled one must each
		// stay silent.
		tap(400, 240);
		Button disabled = button(clicks, 2);
		disabled.setEnabled(false);
		tap(400, 240);
		assertTrue(clicks.isEmpty());
	}

	@Test
	public void capturedTargetGetsMovesRelativeToOrigin() {
		start(0);
		List<String> calls = new ArrayList<String>();
		activity.targets.add(new TouchListener() {
			public void touchDown(int p, float x, float y) {
				calls.add("down " + x + "," + y);
			}

			public void touchMove(int p, float x, float y) {
				calls.add("move " + x + "," + y);
			}

			public void touchUp(int p, float x, float y) {
				calls.add("up " + x + "," + y);
			}

			public void cancel(int p) {
				calls.add("cancel");
			}

			public boolean hitTest(float x, float y) {
				return true;
			}
		});
		// two pixels a view unit
		Scale.x = Scale.y = 0.5f;
		// The down at 1000,600 becomes 500,300 view units, and minus the centre 400,240 that gives
		// 100,60. The move to 1040,500 gives 120,10.
		touch(MotionEvent.ACTION_DOWN, 1000, 600);
		touch(MotionEvent.ACTION_MOVE, 1040, 500);
		touch(MotionEvent.ACTION_UP, 1040, 500);
		GlStandIn.frame(activity.surface);
		// After the up the pointer is released, so this move reaches no target.
		touch(MotionEvent.ACTION_MOVE, 0, 0);
		GlStandIn.frame(activity.surface);
		assertEquals(List.of("down 100.0,60.0", "move 120.0,10.0", "up 120.0,10.0"), calls);
	}

	@Test
	public void hiddenLayerIsNeitherDrawnNorUpdated() {
		start(0);
		Layer group = new Layer(2);
		Layer hidden = new Layer(1);
		Counter shown = new Counter();
		Counter inHidden = new Counter();
		group.add(shown);
		group.add(hidden);
		hidden.add(inHidden);
		hidden.setVisible(false);
		activity.scene.add(group);
		// update is called directly on the group while the frame does the drawing; the hidden
		// child layer blocks both for its contents.
		group.update(16);
		GlStandIn.frame(activity.surface);
		assertEquals(1, shown.updates);
		assertEquals(1, shown.draws);
		assertEquals(0, inHidden.updates + inHidden.draws);
	}

	@Test
	public void bothGlPathsReplayAFrame() {
		Texture texture = null;
		for (int version : new int[] { 0x10000, 0x20000 }) {
			// A fresh activity for each version; texture is kept for the check after the loop.
			start(version);
			texture = new Texture(new ResourceSource(R.drawable.btn_help));
			Counter after = new Counter();
			activity.scene.add(new Sprite(texture));
			activity.scene.add(after);
			GlStandIn.frame(activity.surface);
			// The renderer added after the sprite still draws, so the sprite did not break the
			// frame on either path.
			assertEquals(1, after.draws);
			// only the GL ES 2 path loads the sprite shaders
			assertEquals(version == 0x20000, SpriteRenderer.texturedProgram.isLoaded());
		}
		// GLES20 is shadowed and hands out texture ids: the sprite's first bind loaded it
		assertTrue(texture.isLoaded());
	}

	@Test
	public void loadingEndsPastAProgramTheFixedPipelineCannotLoad() {
		GlContext gl = new GLWrapperCompat(GlStandIn.gl());
		ResourceManager.releaseAll();
		ResourceManager.reset();
		SpriteRenderer.texturedProgram.enqueue();
		// beginFrame reports pending work, and after one continueFrame nothing is left, so loading
		// does not stall on a program it cannot load.
		assertTrue(ResourceManager.beginFrame(gl, null));
		ResourceManager.continueFrame(gl, null);
		assertFalse(ResourceManager.continueFrame(gl, null));
	}

	@Test
	public void soundOffPlaysNothing() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		SoundManager.init(context);
		SoundManager.prepare();
		SoundManager.loadSound(0, context, R.raw.strike);
		// pool is private and static, so it is read by reflection in order to query its shadow.
		Field field = SoundManager.class.getDeclaredField("pool");
		field.setAccessible(true);
		SoundPool pool = (SoundPool) field.get(null);
		SoundManager.setSoundEnabled(false);
		SoundManager.play(0);
		// With sound off, play never reaches the pool; with sound back on, the same id plays.
		assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.strike));
		SoundManager.setSoundEnabled(true);
		SoundManager.play(0);
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.strike));
	}
}
