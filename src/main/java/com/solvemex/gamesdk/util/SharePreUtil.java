/*
 * Writes one string entry into a private SharedPreferences file, with the file name, key and value
 * all the empty string, and commits it synchronously.
 */
package com.solvemex.gamesdk.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreUtil {
	/**
	 * SharedPreferences存储数据
	 * @desc存储  name为""
	 */
	public void saveDataByXml(Context context){
		SharedPreferences sharedPreferences=context.getSharedPreferences("", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit=sharedPreferences.edit();
		edit.putString("", "");
		edit.commit();
	}
}
