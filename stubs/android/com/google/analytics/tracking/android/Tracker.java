/*
 * Stand-in for Google Analytics v3 (libGoogleAnalyticsServices, not served by any registry):
 * the Tracker that hits are sent through. It records and sends nothing.
 */
package com.google.analytics.tracking.android;

import java.util.Map;

public class Tracker {

	public void send(Map<String, String> params) {
	}
}
