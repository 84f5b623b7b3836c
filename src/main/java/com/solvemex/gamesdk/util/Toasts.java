/*
 * Shows a toast from either a string resource id (an Integer) or literal text (a String); any
 * other type is ignored and nothing is shown.
 */
package com.solvemex.gamesdk.util;

import android.content.Context;
import android.widget.Toast;

public class Toasts {
	public static void makeText(Context context, Object obj) {
		if (obj instanceof Integer) {
			// An Integer is always read as a string resource id, never shown as a number.
			Toast.makeText(context, context.getResources().getString((Integer)obj), Toast.LENGTH_SHORT).show();
		} else if (obj instanceof String) {
			Toast.makeText(context, (String)obj, Toast.LENGTH_SHORT).show();
		}
	}
	
	public static void makeTextLong(Context context, Object obj) {
		if (obj instanceof Integer) {
			Toast.makeText(context, context.getResources().getString((Integer)obj), Toast.LENGTH_LONG).show();
		} else if (obj instanceof String) {
			Toast.makeText(context, (String)obj, Toast.LENGTH_LONG).show();
		}
	}
}
