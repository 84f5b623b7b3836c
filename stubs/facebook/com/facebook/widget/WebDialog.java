/*
 * Stand-in of the Facebook SDK: the feed and requests dialogs, as a plain AlertDialog with two
 * buttons. OK completes the listener with the dialog's result: {"post_id"} for a feed dialog,
 * {"request", "to[0]", "to[1]", ...} for a requests dialog (the ids given with setTo, or else the
 * stand-in account's invitable friends that stay ticked; none ticked gives an empty result).
 * Cancel, or backing out, completes it with FacebookOperationCanceledException.
 */
package com.facebook.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import org.json.JSONArray;
import org.json.JSONObject;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.StandInAccount;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's WebDialog loads the Facebook dialog page in a WebView; this dialog loads no page and
 * uses no network, and its buttons complete the listener at once.
 */
public class WebDialog extends AlertDialog {

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	/** numbers the post and request ids that the dialogs give */
	private static int sequence;

	private final OnCompleteListener listener;
	private boolean completed;

	WebDialog(Context context, final BuilderBase builder) {
		super(context);
		listener = builder.listener;
		builder.describe(this);
		setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						complete(builder.result(), null);
					}
				});
		setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						complete(null, new FacebookOperationCanceledException("User canceled the dialog"));
					}
				});
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				complete(null, new FacebookOperationCanceledException("User canceled the dialog"));
			}
		});
	}

	private void complete(Bundle values, FacebookException error) {
		if (!completed) {
			completed = true;
			if (listener != null) {
				listener.onComplete(values, error);
			}
		}
	}

	private static synchronized String nextId() {
		return String.valueOf(++sequence);
	}

	public abstract static class BuilderBase {
		final Context context;
		final Session session;
		final Bundle parameters;
		OnCompleteListener listener;

		BuilderBase(Context context, Session session, Bundle parameters) {
			this.context = context;
			// session is kept but never read: the SDK's builder throws FacebookException for a
			// session that is not open, while this builds a dialog anyway.
			this.session = session;
			this.parameters = parameters == null ? new Bundle() : parameters;
		}

		/**
		 * Returns BuilderBase, while the SDK's generic builder returns the concrete builder type.
		 */
		public BuilderBase setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(context, this);
		}

		/** Sets the dialog's title and content. */
		abstract void describe(WebDialog dialog);

		/** @return what OK completes with */
		abstract Bundle result();
	}

	/**
	 * Shares a post of the parameters name, caption, description, link and picture.
	 */
	public static class FeedDialogBuilder extends BuilderBase {

		/**
		 * Only the parameters bundle sets the post; the SDK's builder also has setters such as
		 * setName and setLink.
		 */
		public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
			super(context, session, parameters);
		}

		@Override
		void describe(WebDialog dialog) {
			dialog.setTitle(parameters.getString("name"));
			List<String> lines = new ArrayList<String>();
			for (String key : new String[] { "caption", "description", "link", "picture" }) {
				if (parameters.getString(key) != null) {
					lines.add(parameters.getString(key));
				}
			}
			dialog.setMessage(TextUtils.join("\n", lines));
		}

		@Override
		Bundle result() {
			Bundle values = new Bundle();
			values.putString("post_id", StandInAccount.get().optString("id") + "_" + nextId());
			return values;
		}
	}

	/**
	 * Sends a game request to the ids given with setTo, or else to the invitable friends ticked
	 * in the dialog (each CheckBox is tagged with the friend's id; all start ticked).
	 */
	public static class RequestsDialogBuilder extends BuilderBase {
		private String title;
		private String message;
		private String to;
		private final List<CheckBox> friends = new ArrayList<CheckBox>();

		public RequestsDialogBuilder(Context context, Session session) {
			super(context, session, null);
		}

		public RequestsDialogBuilder setTitle(String title) {
			this.title = title;
			return this;
		}

		public RequestsDialogBuilder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * @param to one id, or several joined by commas
		 */
		public RequestsDialogBuilder setTo(String to) {
			this.to = to;
			return this;
		}

		@Override
		void describe(WebDialog dialog) {
			dialog.setTitle(title);
			dialog.setMessage(to == null ? message : message + "\n" + to);
			friends.clear();
			if (to == null) {
				LinearLayout list = new LinearLayout(context);
				list.setOrientation(LinearLayout.VERTICAL);
				JSONArray invitable = StandInAccount.get().optJSONArray("invitable_friends");
				for (int i = 0; invitable != null && i < invitable.length(); i++) {
					JSONObject friend = invitable.optJSONObject(i);
					CheckBox box = new CheckBox(context);
					box.setText(friend.optString("name"));
					box.setTag(friend.optString("id"));
					box.setChecked(true);
					list.addView(box);
					friends.add(box);
				}
				dialog.setView(list);
			}
		}

		@Override
		Bundle result() {
			List<String> ids = new ArrayList<String>();
			if (to != null) {
				for (String id : to.split(",")) {
					ids.add(id.trim());
				}
			} else {
				for (CheckBox box : friends) {
					if (box.isChecked()) {
						ids.add((String) box.getTag());
					}
				}
			}
			Bundle values = new Bundle();
			if (!ids.isEmpty()) {
				values.putString("request", nextId());
				for (int i = 0; i < ids.size(); i++) {
					values.putString("to[" + i + "]", ids.get(i));
				}
			}
			return values;
		}
	}
}
