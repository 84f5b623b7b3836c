/*
 * Stand-in of the Facebook SDK: a Graph request answered from the stand-in account (see
 * StandInAccount) on the main thread. "/me" gives the account's id and name; "/me/<edge>" gives
 * {"data": [...]} from the account's array of that name, at most "limit" entries.
 */
package com.facebook;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.facebook.model.GraphUser;

import java.util.Iterator;

public class Request {

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private final Session session;
	private final String graphPath;
	private final Bundle parameters;
	private final Callback callback;

	/**
	 * @param httpMethod not read: the stand-in answers every request as a read
	 */
	public Request(Session session, String graphPath, Bundle parameters,
			HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, final GraphUserCallback callback) {
		return new Request(session, "/me", null, HttpMethod.GET, new Callback() {
			@Override
			public void onCompleted(Response response) {
				if (callback != null) {
					callback.onCompleted(response.getGraphUser(), response);
				}
			}
		});
	}

	public static RequestAsyncTask executeMeRequestAsync(Session session, GraphUserCallback callback) {
		return newMeRequest(session, callback).executeAsync();
	}

	/**
	 * Answers on the main thread.
	 */
	public RequestAsyncTask executeAsync() {
		return new RequestAsyncTask(this);
	}

	void deliver() {
		Response response = new Response(answer());
		if (callback != null) {
			callback.onCompleted(response);
		}
	}

	private JSONObject answer() {
		if (session == null || !session.isOpened() || graphPath == null) {
			return null;
		}
		String path = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
		JSONObject account = StandInAccount.get();
		try {
			if ("me".equals(path)) {
				JSONObject me = new JSONObject();
				for (Iterator<String> keys = account.keys(); keys.hasNext();) {
					String key = keys.next();
					if (!(account.get(key) instanceof JSONArray)) {
						me.put(key, account.get(key));
					}
				}
				return me;
			}
			JSONArray edge = path.startsWith("me/") ? account.optJSONArray(path.substring(3)) : null;
			if (edge == null) {
				return null;
			}
			// limit is read only as an int, so one given with putString is ignored and the whole
			// array comes back, while the Graph API reads the limit from text.
			int count = parameters == null ? edge.length()
					: Math.min(edge.length(), parameters.getInt("limit", edge.length()));
			JSONArray data = new JSONArray();
			for (int i = 0; i < count; i++) {
				data.put(edge.get(i));
			}
			// Graph edges also carry paging; this answer holds data only.
			return new JSONObject().put("data", data);
		} catch (JSONException e) {
			return null;
		}
	}
}
