/*
 * Stand-in of the Facebook SDK (not the real SDK): the one account that every session of the
 * stand-in signs in as, read once from standin_account.json beside this class. Its plain fields
 * (id, name) answer "/me"; each array (ids_for_business, friends, invitable_friends) answers the
 * edge "/me/<name>".
 */
package com.facebook;

import java.io.InputStream;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

public final class StandInAccount {

	private static JSONObject account;

	private StandInAccount() {
	}

	/**
	 * @return the account from standin_account.json
	 */
	public static synchronized JSONObject get() {
		if (account == null) {
			InputStream in = StandInAccount.class.getResourceAsStream("standin_account.json");
			if (in == null) {
				throw new IllegalStateException("standin_account.json is not on the class path");
			}
			Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
			try {
				account = new JSONObject(scanner.next());
			} catch (JSONException e) {
				throw new IllegalStateException("standin_account.json is not JSON", e);
			} finally {
				scanner.close();
			}
		}
		return account;
	}
}
