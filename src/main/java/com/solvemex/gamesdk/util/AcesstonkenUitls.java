/*
 * Reads the access token of the active Facebook Session. It returns null when there is no session
 * or when the token is null, empty or the literal text "null".
 */
package com.solvemex.gamesdk.util;

import android.app.Activity;

import com.facebook.Session;

public class AcesstonkenUitls {

	/**
	 * Gives the same result as the overload without arguments.
	 */
	public static String getAcesstoken(Activity activity,int requestCode){
		Session session = Session.getActiveSession();
		String acesstoken = null;
		if (session != null) {
			
			acesstoken = session.getAccessToken();
			if (acesstoken != null && !acesstoken.equals("") && !acesstoken.equals("null")) {
				return acesstoken;
			}

		}
		return null;
	}
	
	public static  String getAcesstoken(){
		Session session = Session.getActiveSession();
		String acesstoken = null;
		if (session != null) {
			
			acesstoken = session.getAccessToken();
			if (acesstoken != null && !acesstoken.equals("") && !acesstoken.equals("null")) {
				return acesstoken;
			}

		}
		return null;
	}
}
