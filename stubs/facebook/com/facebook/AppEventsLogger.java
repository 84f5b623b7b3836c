/*
 * Stand-in of the Facebook SDK: app event logging. Each call logs one line through
 * android.util.Log under "AppEventsLogger" and sends nothing.
 */
package com.facebook;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {

	private static final String TAG = "AppEventsLogger";

	public static void activateApp(Context context, String applicationId) {
		Log.i(TAG, "activateApp " + applicationId);
	}

	public static void deactivateApp(Context context, String applicationId) {
		Log.i(TAG, "deactivateApp " + applicationId);
	}
}
