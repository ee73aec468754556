/*
 * A Runnable for the UI thread that shows a long stage-complete toast on main and then switches it
 * to the level select screen.
 */
package com.ralnotia.pool;

import android.widget.Toast;

/**
 * Runs on the UI thread after the last round: tells the player the stage is done and returns to
 * the level select screen.
 */
public final class GameOverTask implements Runnable {

	private Main main;

	public GameOverTask(Main main) {
		this.main = main;
	}

	@Override
	public void run() {
		Toast.makeText(main, R.string.stage_complete, Toast.LENGTH_LONG).show();
		main.showLevelSelect();
	}
}
