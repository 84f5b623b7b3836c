/*
 * Turns off the saved auto flag by writing false under the key "isauto" in the private preferences
 * file of the same name.
 */
package com.solvemex.gamesdk.util;

import android.content.Context;
import android.content.SharedPreferences;

public class CancelAuto {
	public static final void cancelAuto(Context context){
		 SharedPreferences sp 
		 = context.getSharedPreferences("isauto", Context.MODE_PRIVATE);
		    sp.edit().putBoolean("isauto", false).commit();
	}
	
}
