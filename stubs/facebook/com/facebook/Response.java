/*
 * Stand-in of the Facebook SDK: the answer to a stand-in Graph request. Its graph object holds the
 * JSON that the stand-in account gives for the path, or is null when the session is not open or
 * the path is not one that the account answers.
 */
package com.facebook;

import org.json.JSONObject;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

public class Response {

	private final GraphUser graphObject;

	Response(JSONObject body) {
		graphObject = body == null ? null : new JsonGraphObject(body);
	}

	/**
	 * @return the answer, or null on an error
	 */
	public GraphObject getGraphObject() {
		// Unlike the SDK, no getError tells why: a closed session, an unknown path and bad JSON
		// all give null.
		return graphObject;
	}

	GraphUser getGraphUser() {
		return graphObject;
	}

	@Override
	public String toString() {
		return "Response{" + (graphObject == null ? "error" : graphObject.getInnerJSONObject()) + "}";
	}

	private static final class JsonGraphObject implements GraphUser {
		private final JSONObject json;

		JsonGraphObject(JSONObject json) {
			this.json = json;
		}

		@Override
		public JSONObject getInnerJSONObject() {
			return json;
		}

		@Override
		public String getId() {
			return json.optString("id", null);
		}
	}
}
