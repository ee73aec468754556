/*
 * Runs the game loop as its own GLSurfaceView renderer. create picks GL ES 2 or GL ES 1 from the
 * device. onSurfaceCreated builds the matching wrapper and starts resource loading, and
 * onSurfaceChanged forwards the size to the activity. Each onDrawFrame then delivers touches,
 * updates the scene, advances loading, calls the activity's draw hook, and replays each layer's
 * queue. Touch events come in on the UI thread and are only queued there; Input hands them out on
 * the GL thread at the start of a frame.
 */
package com.privalor.basket;

import android.app.ActivityManager;
import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.privalor.basket.a.ResourceManager;
import com.privalor.basket.opengl.GLWrapperCompat;
import com.privalor.basket.opengl.GlContext;
import com.privalor.basket.scene.Scene;
import com.privalor.basket.scene.Viewport;
import com.privalor.basket.util.GlHolder;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The game's surface and its own renderer. One frame: queued touches are delivered, the current
 * screen updates, the activity's drawFrame runs, then each layer submits the screen into the
 * queue, which is replayed through the wrapper of the context's GL version.
 */
public class GameView extends GLSurfaceView implements GLSurfaceView.Renderer {
	private final GameActivity activity;
	private final ArrayList<Viewport> layers = new ArrayList<Viewport>();
	private final DrawQueue queue = new DrawQueue();
	// 131072 (GL ES 2) or 65536 (GL ES 1)
	private final int version;
	private com.privalor.basket.opengl.GLWrapper shaderGl;
	private GLWrapperCompat fixedGl;
	private GlContext context;
	private boolean loading = false;
	private long lastFrame;

	private GameView(GameActivity activity, int version) {
		super(activity);
		this.activity = activity;
		this.version = version;
	}

	/**
	 * Asks for GL ES 2 where the device has it, else GL ES 1.
	 */
	public static GameView create(GameActivity activity) {
		ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		// reqGlEsVersion keeps the major version in its upper 16 bits, so 131072 is 2 << 16 (GL ES
		// 2) and 65536 is 1 << 16 (GL ES 1).
		int version = am.getDeviceConfigurationInfo().reqGlEsVersion >= 131072 ? 131072 : 65536;
		GameView view = new GameView(activity, version);

		if (version >= 131072) {
			// The client version has to be set before setRenderer, which starts the GL thread.
			view.setEGLContextClientVersion(2);
		}

		view.setRenderer(view);
		return view;
	}

	public void addLayer(Viewport layer) {
		layers.add(layer);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true keeps the rest of the gesture coming to this view; the handling waits for
		// the next frame.
		Input.post(event);
		return true;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// every handle of the old context is gone
		ResourceManager.releaseAll();

		// Exactly one of shaderGl and fixedGl ends up non-null, and every later method picks its
		// path by testing shaderGl.
		if (version >= 131072) {
			shaderGl = new com.privalor.basket.opengl.GLWrapper();
			fixedGl = null;
			context = shaderGl;
			GLES20.glEnable(GLES20.GL_BLEND);
			GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		} else {
			fixedGl = new GLWrapperCompat(gl);
			shaderGl = null;
			context = fixedGl;
			// colours and bitmaps are premultiplied
			gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		}

		// TextureManager.unload reads this to delete textures.
		GlHolder.context = context;
		loading = ResourceManager.beginFrame(context, null);
		// Reset here so the first frame's elapsed time counts from the new surface, not from a
		// frame before a pause.
		lastFrame = SystemClock.uptimeMillis();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		if (shaderGl != null) {
			activity.surfaceChanged(shaderGl, width, height);
		} else {
			activity.surfaceChangedCompat(fixedGl, width, height);
		}
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		long now = SystemClock.uptimeMillis();
		// Elapsed time in milliseconds; if the last frame was at 1000 and this one is at 1016,
		// update gets 16.
		long elapsed = now - lastFrame;
		lastFrame = now;

		// Input comes first so that captures and onInput run before the screen updates this frame.
		Input.deliver(activity);

		if (activity.currentScreen != null) {
			activity.currentScreen.update(elapsed);
		}

		// queued resources load one a frame
		if (loading) {
			loading = ResourceManager.continueFrame(context, null);
		}

		if (shaderGl != null) {
			activity.drawFrame(shaderGl);
		} else {
			activity.drawFrameCompat(fixedGl);
		}

		// Read after update and drawFrame, so a screen switched there is already drawn this frame.
		Scene scene = activity.currentScreen;

		// Each layer fills and replays the queue on its own, so layers draw in the order they were
		// added, later ones over earlier ones.
		for (int i = 0; i < layers.size(); i++) {
			queue.clear();
			layers.get(i).draw(scene, queue);

			if (shaderGl != null) {
				queue.drawWithShader(shaderGl);
			} else {
				queue.draw(fixedGl);
			}
		}

		// Drops the last layer's renderer and state references until the next frame.
		queue.clear();
		// every state has now taken the latest view size
		SpriteRenderer.viewChanged = false;
	}
}
