/*
 * Helpers for building request urls and describing the device: loading the asset properties file,
 * appending query pairs, model and release strings, the device id, and the stored server time lag.
 * Stream reading is handed on to StreamUtils. getProperties and connectUrl are instance methods
 * and the rest are static; none of them keeps state.
 */
package com.solvemex.gamesdk.util;

import android.content.Context;
import android.os.Build;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

public class WebUtil {

	public static final String CONF_FILE = "p7725sdk_conf.properties";

	/**
	 * Loads the platform addresses from assets/p7725sdk_conf.properties.
	 */
	public Properties getProperties(Context context) throws IOException {
		Properties prop = new Properties();
		// open throws IOException when the asset is missing, and that exception reaches the
		// caller.
		InputStream in = context.getAssets().open(CONF_FILE);
		try {
			prop.load(in);
		} finally {
			in.close();
		}
		return prop;
	}

	/**
	 * Appends the pairs to url as a query, after "?" or, when url already has a query, "&".
	 * Values are added as given (a null value as ""); callers encode a value that must travel
	 * whole, such as redirect_url.
	 */
	public String connectUrl(String url, Map<String, Object> map) {
		if (map == null || map.isEmpty()) {
			return url;
		}
		StringBuilder sb = new StringBuilder(url == null ? "" : url);
		char separator = sb.indexOf("?") < 0 ? '?' : '&';
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			sb.append(separator).append(entry.getKey()).append('=');
			if (entry.getValue() != null) {
				sb.append(entry.getValue());
			}
			separator = '&';
		}
		return sb.toString();
	}

	/** 手机型号 */
	public static String getPhoneType() {
		return Build.MODEL;
	}

	/** 系统版本 */
	public static String getSystemNum() {
		return Build.VERSION.RELEASE;
	}

	public static String getPhoneId(Context context) {
		return PhoneIdUtils.getPhoneId(context);
	}

	/**
	 * The lag in seconds between the server's time and this device's, as UserManager.parseCof
	 * keeps it from the runtime conf; 0 when none is kept.
	 */
	public static long getAPISystemTime(Context context) {
		// Read from the same cof preferences that Order reads session_id from.
		return context.getSharedPreferences("cof", Context.MODE_PRIVATE).getLong("lag", 0);
	}

	/**
	 * The stream's text (UTF-8); null for a null stream.
	 */
	public static String read(InputStream is) throws IOException {
		return StreamUtils.read(is);
	}

	/**
	 * The stream's bytes; null for a null stream.
	 */
	public static byte[] readToByte(InputStream is) throws IOException {
		return StreamUtils.readToByte(is);
	}
}
