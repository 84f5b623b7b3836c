/*
 * Stand-in of the Facebook SDK: a sign-in session. There is no login screen: opening a session
 * for read signs it in at once as the stand-in account (see StandInAccount), with a fresh access
 * token, and calls its callbacks with OPENED; closeAndClearTokenInformation closes it and calls
 * them with CLOSED. Callbacks run on the caller's thread.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	/**
	 * What to open a session with.
	 */
	public static class OpenRequest {
		private StatusCallback callback;

		public OpenRequest(Activity activity) {
		}

		/**
		 * The stand-in account grants every permission, so the names are not kept.
		 */
		public OpenRequest setPermissions(String... permissions) {
			return this;
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}

	private static final String SAVED_STATE = "com.facebook.Session.standin.state";
	private static final String SAVED_TOKEN = "com.facebook.Session.standin.token";

	private static Session activeSession;

	private SessionState state = SessionState.CREATED;
	private String accessToken;
	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();

	/**
	 * context is not read, while the SDK's constructor loads any cached token through it.
	 */
	public Session(Context context) {
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	/**
	 * Makes a new active session and opens it with the callback.
	 * 
	 * @param allowLoginUI not read: the stand-in has no login screen
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI,
			StatusCallback callback) {
		// The SDK returns null without opening when no token is cached and allowLoginUI is false;
		// this always opens and returns the session.
		Session session = new Session(activity);
		setActiveSession(session);
		session.openForRead(new OpenRequest(activity).setCallback(callback));
		return session;
	}

	/**
	 * @param tokenCache not read: the stand-in keeps its token only in the saved state
	 * @return the session that saveSession put in the bundle, or null without one
	 */
	public static Session restoreSession(Context context, Object tokenCache,
			StatusCallback callback, Bundle bundle) {
		String saved = bundle == null ? null : bundle.getString(SAVED_STATE);
		if (saved == null) {
			return null;
		}
		Session session = new Session(context);
		session.state = SessionState.valueOf(saved);
		session.accessToken = bundle.getString(SAVED_TOKEN);
		session.addCallback(callback);
		return session;
	}

	public static void saveSession(Session session, Bundle bundle) {
		if (session != null && bundle != null) {
			bundle.putString(SAVED_STATE, session.state.name());
			bundle.putString(SAVED_TOKEN, session.accessToken);
		}
	}

	/**
	 * Signs in as the stand-in account at once and calls the callbacks with OPENED.
	 */
	public final void openForRead(OpenRequest openRequest) {
		if (openRequest != null) {
			addCallback(openRequest.callback);
		}
		// No state check: the SDK throws UnsupportedOperationException when an opened or closed
		// session is opened again, while this opens it anew with a new token.
		accessToken = UUID.randomUUID().toString();
		// The SDK reports OPENING before OPENED; callbacks here see only OPENED.
		setState(SessionState.OPENED);
	}

	public final void closeAndClearTokenInformation() {
		accessToken = null;
		setState(SessionState.CLOSED);
	}

	/**
	 * @return false: no login screen of the stand-in gives results
	 */
	public final boolean onActivityResult(Activity currentActivity, int requestCode,
			int resultCode, Intent data) {
		return false;
	}

	public final void addCallback(StatusCallback callback) {
		synchronized (callbacks) {
			if (callback != null && !callbacks.contains(callback)) {
				callbacks.add(callback);
			}
		}
	}

	public final void removeCallback(StatusCallback callback) {
		synchronized (callbacks) {
			callbacks.remove(callback);
		}
	}

	public final boolean isOpened() {
		return state == SessionState.OPENED;
	}

	public final boolean isClosed() {
		return state == SessionState.CLOSED;
	}

	/**
	 * @return the token given at the last open, or null when not open
	 */
	public final String getAccessToken() {
		return accessToken;
	}

	private void setState(SessionState newState) {
		state = newState;
		List<StatusCallback> toCall;
		synchronized (callbacks) {
			toCall = new ArrayList<StatusCallback>(callbacks);
		}
		for (StatusCallback callback : toCall) {
			callback.call(this, newState, null);
		}
	}
}
