/*
 * Stand-in for the AppsFlyer tracking SDK, not the real library: each call logs one line under
 * the tag "AppsFlyer" with its arguments and does nothing else. The currency code that was set
 * is shown with the event that uses it.
 */
package com.appsflyer;

import android.content.Context;
import android.util.Log;

public class AppsFlyerLib
{
	private static final String TAG = "AppsFlyer";

	private static String currencyCode;

	public static void setAppsFlyerKey(String key)
	{
		Log.i(TAG, "setAppsFlyerKey(" + key + ")");
	}

	public static void sendTracking(Context context)
	{
		Log.i(TAG, "sendTracking(" + context.getClass().getName() + ")");
	}

	public static void setCurrencyCode(String currency)
	{
		currencyCode = currency;
		Log.i(TAG, "setCurrencyCode(" + currency + ")");
	}

	public static void sendTrackingWithEvent(Context context, String eventName, String eventValue)
	{
		Log.i(TAG, "sendTrackingWithEvent(" + context.getClass().getName() + ", " + eventName + ", "
				+ eventValue + ") currency=" + currencyCode);
	}
}
