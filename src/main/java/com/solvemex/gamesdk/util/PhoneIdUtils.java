/*
 * Gives device identifiers. getPhoneId prefers the system ANDROID_ID and otherwise keeps a
 * generated id in private preferences, so later calls return the same value. getSIMOperator reads
 * the SIM operator code.
 */
package com.solvemex.gamesdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class PhoneIdUtils {

	private static final String PREFS = "phoneid";

	/**
	 * A stable id of the device: ANDROID_ID, or when the device has none, an id made once and
	 * kept in the preferences.
	 */
	public static String getPhoneId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (id != null && !id.equals("")) {
			return id;
		}
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		id = sp.getString(PREFS, "");
		if (id.equals("")) {
			// A random UUID without its hyphens, 32 hex characters; commit writes it synchronously
			// before it is returned.
			id = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString(PREFS, id).commit();
		}
		return id;
	}

	/**
	 * The SIM operator (MCC+MNC), "" without a SIM.
	 */
	public static String getSIMOperator(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String operator = tm == null ? null : tm.getSimOperator();
		return operator == null ? "" : operator;
	}
}
