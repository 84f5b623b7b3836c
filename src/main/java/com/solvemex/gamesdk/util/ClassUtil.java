/*
 * Finds the class of the app's own launch Activity from the package manager's launch intent, so
 * code can start it by class without knowing its name.
 */
package com.solvemex.gamesdk.util;

import android.content.Context;
import android.content.Intent;

public class ClassUtil {
	/**
	 * The app's launcher Activity class, or null when the app has none.
	 */
	public static Class<?> startToActivity(Context context) {
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (launch == null || launch.getComponent() == null) {
			return null;
		}
		try {
			return Class.forName(launch.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}
}
