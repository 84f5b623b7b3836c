/*
 * Small working replacement of the download library's provider names: the SDK sets these at
 * start-up; downloads go through Android's DownloadManager, so they are only kept here.
 */
package com.library.providers.downloads;

public class Downloads {

	public static String AUTHORITY;
	public static String PERMISSION_ACCESS;
	public static String PERMISSION_ACCESS_ADVANCED;
	public static String PERMISSION_SEND_INTENTS;
}
