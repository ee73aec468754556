package com.privalor.basket.a;

import com.privalor.basket.b.RenderCallback;
import com.privalor.basket.opengl.FixedPipeline;
import com.privalor.basket.opengl.GlContext;
import com.privalor.basket.opengl.ShaderPipeline;
import com.privalor.basket.util.IntLinkedList;

/**
 * Static registry. loadedResources lists everything uploaded so releaseAll can reset it;
 * loadQueue holds resources loaded one per frame.
 */
public final class ResourceManager {
	private static IntLinkedList loadedResources = new IntLinkedList(1024);
	private static IntLinkedList loadQueue = new IntLinkedList(512);
	private static float progress = 0;
	private static int currentIndex = -1;
	private static int loadedCount = 0;

	/**
	 * Unload all resources.
	 */
	public static void releaseAll() {
		// unload only forgets each handle, so every resource reports not loaded afterwards and
		// loads again when bound or queued.
		for (int i = loadedResources.first(); i != -1; i = loadedResources.next(i)) {
			((GlResource) loadedResources.get(i)).unload();
		}

		loadedResources.clear();
	}

	protected static void registerLoaded(GlResource resource) {
		loadedResources.add(resource);
	}

	/**
	 * Start loading queued resources, continueFrame must be called after this. Loading is spread over frames
	 * rather than loading all resources immediately.
	 **/
	public static boolean beginFrame(GlContext gl, RenderCallback callback) {
		if (callback != null) {
			// shader pipeline for version 131072 and above
			if (gl.getVersion() >= 131072) {
				callback.begin((ShaderPipeline) gl);
			} else {
				callback.begin((FixedPipeline) gl);
			}
		}

		currentIndex = -1;
		loadedCount = 0;
		progress = 0;
		currentIndex = loadQueue.first();

		// Skips loaded entries at the head and counts them as done, so currentIndex lands on the
		// first unloaded one. Returns true while anything remains.
		while (currentIndex >= 0 && ((GlResource) loadQueue.get(currentIndex)).isLoaded()) {
			loadedCount++;
			currentIndex = loadQueue.next(currentIndex);
		}

		return currentIndex >= 0;
	}

	public static float getProgress() {
		return progress;
	}

	/**
	 * Queue resource to load, and will be loaded when beginFrame and continueFrame.
	 */
	protected static void enqueue(GlResource resource) {
		loadQueue.add(resource);
	}

	/**
	 * Loads at most one resource per call, then steps past every loaded entry. Progress is loaded
	 * count over queue size, e.g. 3 of 12 gives 0.25. The queue is non-empty here, so the division
	 * never divides by zero.
	 */
	public static boolean continueFrame(GlContext gl, RenderCallback callback) {
		if (currentIndex < 0) {
			return false;
		}

		if (callback != null) {
			if (gl.getVersion() >= 131072) {
				callback.render((ShaderPipeline) gl);
			} else {
				callback.render((FixedPipeline) gl);
			}
		}

		GlResource resource = (GlResource) loadQueue.get(currentIndex);

		if (resource != null) {
			if (!resource.isLoaded()) {
				resource.load(gl);
			}
		}

		// An entry that stays unloaded, such as a shader program on a context below 131072, is
		// passed over uncounted, so loading still ends.
		if (!((GlResource) loadQueue.get(currentIndex)).isLoaded()) {
			currentIndex = loadQueue.next(currentIndex);
		}

		while (currentIndex >= 0 && ((GlResource) loadQueue.get(currentIndex)).isLoaded()) {
			loadedCount++;
			currentIndex = loadQueue.next(currentIndex);
		}

		progress = (float) loadedCount / (float) loadQueue.size();

		return true;
	}

	/**
	 * Reset load queue, and resource will not be loaded until enqueue these resources again.
	 */
	public static void reset() {
		// Clears the queued flags so the same resources can be enqueued again.
		for (int i = loadQueue.first(); i != -1; i = loadQueue.next(i)) {
			((GlResource) loadQueue.get(i)).clearQueued();
		}

		loadQueue.clear();
	}

	/**
	 * Tracks the predecessor because remove takes the parent index, with -1 for the head. Only the
	 * first entry identical to resource is removed.
	 */
	protected static void removeFromQueue(GlResource resource) {
		int i = loadQueue.first();
		int parent = -1;

		while (i != -1) {
			if (loadQueue.get(i) == resource) {
				loadQueue.remove(parent, i);
				break;
			}

			parent = i;
			i = loadQueue.next(i);
		}
	}

	/**
	 * Same walk as removeFromQueue, over the loaded list.
	 */
	protected static void removeFromLoaded(GlResource resource) {
		int i = loadedResources.first();
		int parent = -1;

		while (i != -1) {
			if (loadedResources.get(i) == resource) {
				loadedResources.remove(parent, i);
				break;
			}

			parent = i;
			i = loadedResources.next(i);
		}
	}
}
