/*
 * Wraps android.util.Log and System.out behind one switch, isAcceptPint, and drops null messages.
 * The Object overloads turn the caller's class into a tag and then call the String versions.
 * Warnings longer than 1000 characters are split into pieces.
 */
package com.solvemex.gamesdk.util;

import android.text.TextUtils;
import android.util.Log;

public class Print {

	

	public static void out(String content) {
		if (!isAcceptPint)
			return;
		if (null == content) {
			return;
		} else {
			System.out.println(content);
		}
	}

	/**
	 * 打印Log日志
	 * 
	 * @param tag
	 *            TAG
	 * @param msg
	 *            消息
	 * @param level
	 *            日志等级 1:v,2:d,3:i,4:w,5:e
	 */
	public static void log(int level, final String tag, final String msg) {
		if (!isAcceptPint)
			return;
		if (tag == null || msg == null) {
			return;
		} else {
			// Level 4 goes through w and is therefore split when long. Levels outside 1 to 5 are
			// also logged as warnings, but they are not split.
			switch (level) {
				case 1:
					Log.v(tag, msg);
					break;
				case 2:
					Log.d(tag, msg);
					break;
				case 3:
					Log.i(tag, msg);
					break;
				case 4:
					w(tag, msg);
					break;
				case 5:
					Log.e(tag, msg);
					break;
				default:
					Log.w(tag, msg);
					break;
			}
		}
	}
	public static void i(Object object, String msg) {
		String tag = getTag(object);
		i(tag, msg);
	}
	public static void i(String tag, String msg) {
		if (!isAcceptPint || null == msg) {
			return;
		}
		Log.i(tag, msg);
	}
	
	public static void d(Object object, String msg) {
		String tag = getTag(object);
		d(tag, msg);
	}
	
	public static void d(String tag, String msg) {
		if (!isAcceptPint|| null == msg)
			return;
			Log.d(tag, msg);
	}
	
	public static void e(Object object, String msg) {
		String tag = getTag(object);
		e(tag, msg);
	}
	public static void e(String tag, String msg) {
		if (!isAcceptPint || null == msg) 
			return;
		Log.e(tag, msg);
	}
	
	public static void w(Object object, String msg) {
		String tag = getTag(object);
		w(tag, msg);
	}
	
	public static void w(String tag, String msg) {
		if (!isAcceptPint || null == msg) 
			return;
		// For a 2500-character message the loop runs for i = 0 to 2 and logs [0,1000), [1000,2000)
		// and [2000,2500). Each piece is at most 1000 characters long, so the recursive call logs
		// it directly.
		if (msg.length() > 1000) {
			int maxLogSize = 1000;
			for (int i = 0; i <= msg.length() / maxLogSize; i++) { 
				int start = i * maxLogSize; 
				int end = (i + 1) * maxLogSize; 
				end = end > msg.length() ? msg.length() : end; 
				w(tag, msg.substring(start, end)); 
			}
		}else{
			Log.w(tag, msg);
		}
	}
	
	
	/**
	 * 获得日志标签
	 * 
	 * @param object
	 * @return
	 */
	private static String getTag(Object object) {
		// object must not be null. Anonymous classes have an empty simple name, so the code cuts
		// the binary name at the last dot and then at the first $, which turns a.b.Foo$1 into Foo.
		String tag = object.getClass().getSimpleName();
		if (TextUtils.isEmpty(tag)) {
			String[] names = object.getClass().getName().split("\\.");
			tag = names[names.length - 1].split("\\$")[0];
		}
		return tag;
	}
	
	private static boolean isAcceptPint = true;
}
