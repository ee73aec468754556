// Stand-in for the Flurry Analytics SDK's session calls (the old SDK is not served by Maven Central).
// It keeps only the calls Main makes and sends nothing.
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {

	private FlurryAgent() {
	}

	/**
	 * Ignores the key; Flurry opens sessions.
	 */
	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}
}
