/*
 * Says whether shared external storage is mounted and gives its root path; getSDCardPath checks
 * mounting first and returns null when storage is not mounted.
 */
package com.solvemex.gamesdk.util;

import android.os.Environment;

public class FileUtils {
	/**
	 * SD卡路径, null when no storage is mounted.
	 */
	public static String getSDCardPath() {
		if (!checkSDCard()) {
			return null;
		}
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * 检测SD卡是否挂载
	 */
	public static boolean checkSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
