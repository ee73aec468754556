// Stand-in for the game-center SDK's key filter (not served by any registry).
// It filters no key, so every key reaches the game's own handling.
package com.doodlemobile.gamecenter.ui;

public final class KeyFilter {

	private KeyFilter() {
	}

	public static boolean handleKey(int keyCode) {
		return false;
	}
}
