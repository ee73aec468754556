// Stand-in for the game-center SDK's analytics service (not served by any registry).
// It keeps only the calls Main and MoreGamesWebViewClient make, and records nothing.
package com.doodlemobile.gamecenter;

import android.content.Context;

public final class DoodleMobileAnaylise {

	private DoodleMobileAnaylise() {
	}

	public static void start(Context context) {
	}

	public static void end() {
	}

	public static void logEvent(int type, String name, String category, String source) {
	}
}
