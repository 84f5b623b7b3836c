/*
 * Stand-in for the Chartboost ad SDK, not the real library: each call logs one line under the
 * tag "Chartboost" with its arguments (the Activity by class name) and does nothing else.
 */
package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

import com.chartboost.sdk.Libraries.CBLogging;

public class Chartboost
{
	private static void log(String call, Activity activity)
	{
		Log.i("Chartboost", call + "(" + (activity == null ? null : activity.getClass().getName()) + ")");
	}

	public static void startWithAppId(Activity activity, String appId, String appSignature)
	{
		Log.i("Chartboost", "startWithAppId(" + activity.getClass().getName() + ", " + appId + ", "
				+ appSignature + ")");
	}

	public static void setLoggingLevel(CBLogging.Level level)
	{
		Log.i("Chartboost", "setLoggingLevel(" + level + ")");
	}

	public static void onCreate(Activity activity)
	{
		log("onCreate", activity);
	}

	public static void onStart(Activity activity)
	{
		log("onStart", activity);
	}

	public static void onResume(Activity activity)
	{
		log("onResume", activity);
	}

	public static void onPause(Activity activity)
	{
		log("onPause", activity);
	}

	public static void onStop(Activity activity)
	{
		log("onStop", activity);
	}

	public static void onDestroy(Activity activity)
	{
		log("onDestroy", activity);
	}

	/**
	 * Returns nothing here. Chartboost's own onBackPressed returns a boolean that tells whether it
	 * closed an ad, so in this stub no ad ever takes the back press.
	 */
	public static void onBackPressed()
	{
		Log.i("Chartboost", "onBackPressed()");
	}
}
