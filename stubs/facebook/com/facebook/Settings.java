/*
 * Stand-in of the Facebook SDK: the SDK-wide settings that the app reads.
 */
package com.facebook;

public final class Settings {

	private Settings() {
	}

	/**
	 * @return the app version reported with app events; the app sets none, so it is null
	 */
	public static String getAppVersion() {
		return null;
	}
}
