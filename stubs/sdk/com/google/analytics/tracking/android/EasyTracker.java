// Stand-in for the Google Analytics v3 class com.google.analytics.tracking.android.EasyTracker: no network; every hit
// is written to the log.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class EasyTracker {
	private static final String TAG = "EasyTracker";
	private static final EasyTracker INSTANCE = new EasyTracker();

	/**
	 * The context is ignored here, while Google's EasyTracker reads its settings through it.
	 */
	public static EasyTracker getInstance(Context context) {
		return INSTANCE;
	}

	public void activityStart(Activity activity) {
		Log.i(TAG, "activityStart " + activity.getClass().getName());
	}

	public void activityStop(Activity activity) {
		Log.i(TAG, "activityStop " + activity.getClass().getName());
	}

	public void send(Map<String, String> params) {
		Log.i(TAG, "send " + params);
	}
}
