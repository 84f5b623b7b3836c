/*
 * Stand-in for the Adbert (KuADCPA) tracking SDK, not the real library: each call logs one line
 * under the tag "Adbert" with its arguments and does nothing else.
 */
package com.adbert.openreturn;

import android.content.Context;
import android.util.Log;

public class Adbert
{
	public static void openReturn(Context context, String appId, String appKey)
	{
		Log.i("Adbert", "openReturn(" + context.getClass().getName() + ", " + appId + ", " + appKey + ")");
	}
}
