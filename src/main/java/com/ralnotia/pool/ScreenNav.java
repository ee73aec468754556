/*
 * Static entry points the screens call around the game's extras. Every method but init and
 * openRating does nothing, and openRating needs init to have stored the activity first.
 */
package com.ralnotia.pool;

import android.content.Intent;
import android.net.Uri;

/**
 * What the game shows around its screens: the banner over the menu, pause and result panels (an
 * ad service, left as plain calls), the online leaderboard (a sign-in service, left as plain
 * calls) and the store page for rating.
 */
public final class ScreenNav {

	private static Main activity;

	private ScreenNav() {
	}

	public static void init(Main main) {
		activity = main;
	}

	public static void start() {
	}

	public static void stop() {
	}

	public static void leaveScreen() {
	}

	public static void enterMenu() {
	}

	public static void onMenuShown() {
	}

	public static void onMenuHidden() {
	}

	public static void showOverlay() {
	}

	public static void hideOverlay() {
	}

	/** Opens the game's store page, where the player can rate it. */
	public static void openRating() {
		try {
			// Asks the system to view the store link; when no app can handle it, startActivity
			// throws and the exception is printed instead of ending the app.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ralnotia.pool"));
			activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void submitBestScore(int score) {
	}

	public static void postScore(int score) {
	}
}
