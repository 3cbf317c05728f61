/*
 * Forwards screen views and events to a Google Analytics tracker. The constructor must run first:
 * it fills the static activity, analytics instance and handler that every static method shares,
 * and the Handler binds to the constructing thread's looper. initTracker must then run before
 * sendView or sendEvent, which read the tracker it sets. Each call posts a Runnable, so the work
 * runs in posting order on that thread, and exceptions are printed rather than thrown.
 */
package com.zentetia.util;

import android.os.Handler;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import org.cocos2dx.lib.Cocos2dxActivity;

public class GaHelper{
	protected static Handler mHandler = null;
	protected static Cocos2dxActivity mActivity = null;
	protected static Tracker mGaTracker = null;
	protected static GoogleAnalytics mGaInstance = null;
	
	public GaHelper(Cocos2dxActivity activity){
		mActivity = activity;
		mGaInstance = GoogleAnalytics.getInstance(mActivity);
		mHandler = new Handler();
	}
	
	public static void initTracker(final String ga_id) {
		mHandler.post(new Runnable() {
			public void run() {
				try {
					// Cleared first, so if getTracker throws, later sends hit a null tracker
					// inside their own try blocks instead of reaching an older tracker.
					mGaTracker = null;
					mGaTracker = mGaInstance.getTracker(ga_id);
					mGaInstance.setDefaultTracker(mGaTracker);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	public static void sendView(final String appScreen) {
		mHandler.post(new Runnable() {
			public void run() {
				try {
					// Builds an app-view hit whose "&cd" field carries the screen name.
					mGaTracker.send(MapBuilder.createAppView().set("&cd", appScreen).build());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	public static void sendEvent(final String category, final String action, final String label, final Long value) {
		mHandler.post(new Runnable() {
			public void run() {
				try {
					mGaTracker.send(MapBuilder.createEvent(category, action, label, value).build());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
