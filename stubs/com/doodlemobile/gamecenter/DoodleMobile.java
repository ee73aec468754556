// Stand-in for the game-center SDK's session entry (not served by any registry).
// It keeps only the call Main makes and does nothing.
package com.doodlemobile.gamecenter;

import android.app.Activity;

public final class DoodleMobile {

	private DoodleMobile() {
	}

	public static void onStart(Activity activity) {
	}
}
