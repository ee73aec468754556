/*
 * Keeps the touch state shared between the UI thread and the GL thread. post runs on the UI thread
 * and turns each MotionEvent into per-pointer records scaled by Scale; deliver runs at the start
 * of a GL frame, updates pointers, and dispatches the records. A down goes to the activity, which
 * can call capture or bind to route that pointer to a TouchListener. Later moves, ups and cancels
 * go to the target, offset by the capture origin. The events list is the only state used by both
 * threads, and every access to it is guarded by a lock on the list.
 */
package com.privalor.basket;

import android.view.MotionEvent;

import com.privalor.basket.scene.TouchListener;

import java.util.ArrayList;

/**
 * Pointers and their captured targets. Touch events are queued as they arrive and delivered at
 * the start of a frame: a new pointer down goes to GameActivity.onInput, which may capture the
 * pointer; its moves, up and cancel then go to the target, relative to the capture origin.
 */
public final class Input {
	private static final int MAX_POINTERS = 16;
	/**
	 * Filled by the static block, so getPointer never returns null for ids 0 to 15; any other id
	 * throws ArrayIndexOutOfBoundsException.
	 */
	private static final Pointer[] pointers = new Pointer[MAX_POINTERS];
	private static final TouchListener[] targets = new TouchListener[MAX_POINTERS];
	private static final float[] originX = new float[MAX_POINTERS];
	private static final float[] originY = new float[MAX_POINTERS];
	// queued events: action, pointer id, x, y
	private static final ArrayList<float[]> events = new ArrayList<float[]>();

	static {
		for (int i = 0; i < MAX_POINTERS; i++) {
			pointers[i] = new Pointer();
		}
	}

	private Input() {
	}

	public static Pointer getPointer(int pointerId) {
		return pointers[pointerId];
	}

	/**
	 * Sends every later event of the pointer to target, relative to (originX, originY), starting
	 * with the down at the pointer's place. A target that held the pointer before is cancelled.
	 */
	public static void capture(int pointerId, TouchListener target, float originX, float originY) {
		// The new target is stored before the old one is cancelled, and touchDown is called right
		// away with the pointer's current place. For example, with origin (40, 100) and the
		// pointer at (50, 130), the target gets touchDown at (10, 30).
		TouchListener old = targets[pointerId];
		targets[pointerId] = target;
		Input.originX[pointerId] = originX;
		Input.originY[pointerId] = originY;

		if (old != null && old != target) {
			old.cancel(pointerId);
		}

		Pointer p = pointers[pointerId];
		target.touchDown(pointerId, p.x - originX, p.y - originY);
	}

	public static void bind(int pointerId, TouchListener target) {
		capture(pointerId, target, 0.0f, 0.0f);
	}

	/**
	 * Drops the capture without telling the target.
	 */
	public static void release(int pointerId) {
		// Later events of this pointer are dropped until its next down.
		targets[pointerId] = null;
	}

	/**
	 * Queues the event's pointers in view units. Called on the UI thread.
	 */
	static void post(MotionEvent event) {
		int action = event.getActionMasked();
		synchronized (events) {
			// A move holds every pointer's position, so one record is queued for each pointer; a
			// cancel likewise ends every pointer.
			if (action == MotionEvent.ACTION_MOVE) {
				for (int i = 0; i < event.getPointerCount(); i++) {
					queue(action, event, i);
				}
			} else if (action == MotionEvent.ACTION_CANCEL) {
				for (int i = 0; i < event.getPointerCount(); i++) {
					queue(action, event, i);
				}
			} else if (action == MotionEvent.ACTION_POINTER_DOWN) {
				// Secondary downs and ups become plain DOWN and UP, so deliver handles all
				// pointers the same way. Any action not listed here is dropped.
				queue(MotionEvent.ACTION_DOWN, event, event.getActionIndex());
			} else if (action == MotionEvent.ACTION_POINTER_UP) {
				queue(MotionEvent.ACTION_UP, event, event.getActionIndex());
			} else if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
				queue(action, event, event.getActionIndex());
			}
		}
	}

	private static void queue(int action, MotionEvent event, int index) {
		int id = event.getPointerId(index);

		// Pointer ids of 16 and above are dropped. Coordinates are scaled here, so with Scale.x at
		// 0.5 a raw x of 200 is stored as 100.
		if (id < MAX_POINTERS) {
			events.add(new float[] { action, id, event.getX(index) * Scale.x,
					event.getY(index) * Scale.y });
		}
	}

	/**
	 * Delivers the queued events. Called at the start of a frame.
	 */
	static void deliver(GameActivity activity) {
		float[][] pending;
		synchronized (events) {
			// Copying and clearing under the lock lets the handlers run without holding it while
			// the UI thread keeps posting.
			pending = events.toArray(new float[events.size()][]);
			events.clear();
		}

		for (float[] e : pending) {
			int action = (int) e[0];
			int id = (int) e[1];
			Pointer p = pointers[id];
			// The position is updated before dispatch, so onInput and capture see where the event
			// happened.
			p.x = e[2];
			p.y = e[3];

			TouchListener target = targets[id];

			if (action == MotionEvent.ACTION_DOWN) {
				// a target left from a lost up gives the pointer back first
				if (target != null) {
					targets[id] = null;
					target.cancel(id);
				}

				activity.onInput(id);
				continue;
			}

			if (target == null) {
				continue;
			}

			// The offset is taken against the origin given at capture; bind uses 0, so those
			// targets get view units.
			float x = p.x - originX[id];
			float y = p.y - originY[id];

			if (action == MotionEvent.ACTION_MOVE) {
				target.touchMove(id, x, y);
			} else if (action == MotionEvent.ACTION_UP) {
				// The capture is cleared before the callback, so the target can capture again from
				// inside touchUp without being overwritten.
				targets[id] = null;
				target.touchUp(id, x, y);
			} else {
				targets[id] = null;
				target.cancel(id);
			}
		}
	}
}
