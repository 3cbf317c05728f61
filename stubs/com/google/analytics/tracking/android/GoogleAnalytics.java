/*
 * Stand-in for the Google Analytics v3 SDK's GoogleAnalytics, which no registry serves: one
 * instance per process, one Tracker per tracking id.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GoogleAnalytics {
	private static GoogleAnalytics sgInstance = null;
	private final Map<String, Tracker> mTrackers = new HashMap<String, Tracker>();
	private Tracker mDefaultTracker = null;

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (sgInstance == null) {
			sgInstance = new GoogleAnalytics();
		}
		return sgInstance;
	}

	public synchronized Tracker getTracker(String trackingId) {
		Tracker tracker = mTrackers.get(trackingId);
		if (tracker == null) {
			tracker = new Tracker(trackingId);
			mTrackers.put(trackingId, tracker);
		}
		return tracker;
	}

	public void setDefaultTracker(Tracker tracker) {
		mDefaultTracker = tracker;
	}
}
