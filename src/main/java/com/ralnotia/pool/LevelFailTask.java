/*
 * A Runnable that shows a short toast on main saying the level could not load, and changes nothing
 * else.
 */
package com.ralnotia.pool;

import android.widget.Toast;

/**
 * Runs on the UI thread when a level cannot be loaded: tells the player, and the current screen
 * stays.
 */
public final class LevelFailTask implements Runnable {

	private Main main;

	public LevelFailTask(Main main) {
		this.main = main;
	}

	@Override
	public void run() {
		Toast.makeText(main, R.string.level_load_failed, Toast.LENGTH_SHORT).show();
	}
}
