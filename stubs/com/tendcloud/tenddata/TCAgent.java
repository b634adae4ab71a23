/*
 * Stand-in for the TalkingData analytics SDK (com.tendcloud.tenddata.TCAgent), which no registry
 * serves: the static calls the app makes, each only logging what it got.
 */
package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class TCAgent {
	private static final String LOG_TAG = "TCAgent";

	public static void onResume(Activity activity) {
		Log.v(LOG_TAG, "onResume " + activity);
	}

	public static void onPause(Activity activity) {
		Log.v(LOG_TAG, "onPause " + activity);
	}

	public static void onEvent(Context context, String eventId) {
		Log.v(LOG_TAG, "onEvent " + eventId);
	}

	public static void onEvent(Context context, String eventId, String label) {
		Log.v(LOG_TAG, "onEvent " + eventId + " " + label);
	}

	public static void onError(Context context, Throwable error) {
		Log.v(LOG_TAG, "onError " + error);
	}
}
