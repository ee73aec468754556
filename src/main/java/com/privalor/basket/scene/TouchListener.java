/*
 * Declares the callbacks a captured pointer is sent to, each keyed by pointer id, plus hitTest,
 * which answers for one point.
 */
package com.privalor.basket.scene;

/**
 * Target of a captured pointer. Coordinates are relative to the origin given at capture.
 */
public interface TouchListener {
	public void touchDown(int pointer, float x, float y);

	public void touchMove(int pointer, float x, float y);

	public void touchUp(int pointer, float x, float y);

	public void cancel(int pointer);

	public boolean hitTest(float x, float y);
}
