// Stand-in for the game-center SDK's settings set-up (not served by any registry).
// It keeps only the call Main makes and does nothing.
package com.doodlemobile.gamecenter;

import android.content.Context;

public final class DoodleMobileSettings {

	private DoodleMobileSettings() {
	}

	public static void init(Context context) {
	}
}
