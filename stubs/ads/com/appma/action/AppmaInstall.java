/*
 * Stand-in for the Appma install tracking SDK, not the real library: each call logs one line
 * under the tag "Appma" with its arguments and does nothing else.
 */
package com.appma.action;

import android.content.Context;
import android.util.Log;

public class AppmaInstall
{
	public AppmaInstall(Context context, String appId)
	{
		Log.i("Appma", "AppmaInstall(" + context.getClass().getName() + ", " + appId + ")");
	}
}
