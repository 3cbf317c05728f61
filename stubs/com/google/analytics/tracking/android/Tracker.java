/*
 * Stand-in for the Google Analytics v3 SDK's Tracker, which no registry serves, and for the
 * Analytics server, which cannot be reached: send writes the hit, with the tracking id as &tid,
 * to the Android log under the tag "GAv3". That log line is the dispatch.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {
	static final String TAG = "GAv3";
	private final String mTrackingId;

	Tracker(String trackingId) {
		mTrackingId = trackingId;
	}

	public void send(Map<String, String> params) {
		Map<String, String> hit = new TreeMap<String, String>(params);
		hit.put("&tid", mTrackingId);
		Log.i(TAG, "hit " + hit);
	}
}
