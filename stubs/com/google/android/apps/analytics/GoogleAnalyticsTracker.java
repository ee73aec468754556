// Stand-in for the Google Analytics for Android (v1) tracker (not served by Maven Central).
// It keeps only the calls Main makes and sends nothing.
package com.google.android.apps.analytics;

import android.content.Context;

public class GoogleAnalyticsTracker {

	private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

	private GoogleAnalyticsTracker() {
	}

	public static GoogleAnalyticsTracker getInstance() {
		return INSTANCE;
	}

	/**
	 * Ignores the account id; the real tracker starts tracking.
	 */
	public void start(String accountId, Context context) {
	}

	public void trackPageView(String page) {
	}

	public void stop() {
	}
}
