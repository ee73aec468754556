/*
 * Base activity that owns the game's GameView and current Scene and receives its per-frame
 * callbacks. The view calls these hooks on its GL thread, not on the UI thread. Pause and resume
 * are forwarded so the view's render thread stops and restarts with the activity.
 */
package com.privalor.basket;

import android.app.Activity;
import android.os.Bundle;

import com.privalor.basket.opengl.GLWrapper;
import com.privalor.basket.opengl.GLWrapperCompat;
import com.privalor.basket.scene.Scene;
import com.privalor.basket.util.Util;

/**
 * Activity that shows a GameView. A subclass sets surface (with its layers) before onCreate
 * runs; the view then calls onInput, drawFrame... and surfaceChanged... on every frame and size
 * change, and draws currentScreen.
 */
public abstract class GameActivity extends Activity {
	public GameView surface;
	public Scene currentScreen;
	public final TextureManager textureManager = new TextureManager();

	/**
	 * A subclass has to assign surface before calling super.onCreate, because this method installs
	 * it as the content view.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// assets and raw resources are read through this context
		Util.context = this;
		setContentView(surface);
	}

	@Override
	public void onPause() {
		super.onPause();
		// GLSurfaceView needs these calls to pause and resume its render thread.
		surface.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		surface.onResume();
	}

	public void setCurrentScreen(Scene screen) {
		currentScreen = screen;
	}

	/**
	 * A new pointer went down; Input.getPointer(pointerId) tells where.
	 */
	public void onInput(int pointerId) {
	}

	/**
	 * Runs on GL ES 2 before the scene is drawn.
	 */
	public void drawFrame(GLWrapper gl) {
	}

	/**
	 * Runs on GL ES 1 before the scene is drawn.
	 */
	public void drawFrameCompat(GLWrapperCompat gl) {
	}

	/**
	 * The default covers the whole surface; an override that replaces it has to set the viewport
	 * itself.
	 */
	public void surfaceChanged(GLWrapper gl, int width, int height) {
		gl.glViewport(0, 0, width, height);
	}

	public void surfaceChangedCompat(GLWrapperCompat gl, int width, int height) {
		gl.glViewport(0, 0, width, height);
	}
}
