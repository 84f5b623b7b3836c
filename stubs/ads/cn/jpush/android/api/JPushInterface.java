/*
 * Stand-in for the JPush push SDK, not the real library: each call logs one line under the tag
 * "JPush" with its arguments and does nothing else.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface
{
	public static void init(Context context)
	{
		Log.i("JPush", "init(" + context.getClass().getName() + ")");
	}
}
