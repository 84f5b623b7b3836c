/*
 * Sends form-encoded POST and GET requests with fixed timeouts and returns the whole response body
 * as an in-memory stream. Both public methods encode params the same way and end in request.
 * request is the only place that talks to the network and the only place that records failures.
 * serviceType is used only to label the error row.
 */
package com.solvemex.gamesdk.util;

import android.content.Context;

import com.solvemex.gamesdk.db.DBManager_NetworkError;
import com.solvemex.gamesdk.entity.NetworkError;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Requests to the platform server. A request that gets no answer or a status other than 200 is
 * recorded as a NetworkError (action = serviceType), which HeartManager resends, and gives null.
 */
public class HttpUtils {

	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 20000;

	/**
	 * Form POST of params (values by toString) to url.
	 * @return the answer's body, or null when the request failed
	 */
	public static InputStream postByHttpClient(Context context, String serviceType, String url,
			HashMap<String, Object> params) {
		return request(context, serviceType, url, "POST", encode(params));
	}

	/**
	 * GET of url with params, if any, as its query.
	 * @return the answer's body, or null when the request failed
	 */
	public static InputStream get(Context context, String serviceType, String url,
			HashMap<String, Object> params) {
		String query = encode(params);
		if (url != null && query.length() > 0) {
			url = url + (url.indexOf('?') < 0 ? "?" : "&") + query;
		}
		return request(context, serviceType, url, "GET", null);
	}

	private static InputStream request(Context context, String serviceType, String url,
			String method, String body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod(method);
			if (body != null) {
				// Only POST passes a body; setDoOutput must come before getOutputStream, and the
				// body has to be written before getResponseCode sends the request.
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream os = conn.getOutputStream();
				os.write(body.getBytes("UTF-8"));
				os.close();
			}
			int code = conn.getResponseCode();
			// Any status other than 200, even another 2xx, counts as a failure and is recorded
			// with its code and reason text.
			if (code != HttpURLConnection.HTTP_OK) {
				saveError(context, serviceType, String.valueOf(code), conn.getResponseMessage());
				return null;
			}
			// The body is copied into memory first because the connection is closed in finally,
			// and a live stream would be unusable after that.
			return new ByteArrayInputStream(StreamUtils.readToByte(conn.getInputStream()));
		} catch (Exception e) {
			e.printStackTrace();
			// Code 0 marks a failure with no HTTP status, such as a timeout or a malformed URL;
			// the exception text becomes the status.
			saveError(context, serviceType, "0", e.toString());
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String encode(HashMap<String, Object> params) {
		StringBuilder sb = new StringBuilder();
		// Null params give "", which get treats as no query; for POST, "" is still sent as an
		// empty body, because only a null body skips output.
		if (params == null) {
			return "";
		}
		try {
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				Object value = entry.getValue();
				// Keys and values are percent-encoded as UTF-8, and a null value is sent as an
				// empty value; the order of the pairs follows HashMap iteration, which is
				// unspecified.
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(value == null ? "" : value.toString(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	/**
	 * 记录网络故障, for HeartManager to report later.
	 */
	private static void saveError(Context context, String serviceType, String code, String status) {
		DBManager_NetworkError db = null;
		try {
			NetworkError error = new NetworkError();
			error.ntime = String.valueOf(System.currentTimeMillis() / 1000);
			error.naction = serviceType;
			error.ncode = code;
			error.nstatus = status;
			db = new DBManager_NetworkError(context);
			db.add(error);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.closeDB();
			}
		}
	}
}
