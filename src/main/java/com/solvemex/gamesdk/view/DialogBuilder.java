/*
 * Builds an AlertDialog with one message and two buttons whose labels are found by resource name
 * through RHelper. Setters return the builder so calls chain. create reads the message when it
 * runs, but each ButtonListener reads mListener at click time, so a listener set after create
 * still gets the click. Both buttons forward to the one shared listener with a fixed code.
 */
package com.solvemex.gamesdk.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.solvemex.gamesdk.util.RHelper;

/**
 * @ClassName: DialogBuilder(提示弹窗)
 * Builds a dialog with a text and two buttons. The listener gets which = 0 for the close button and
 * which = 1 for the action button; either button closes the dialog.
 */
public class DialogBuilder {
	private static final int BUTTON_CLOSE = 0;
	private static final int BUTTON_ACTION = 1;

	public interface IOnDialogBuilderClickListener {
		void onDialogBuilderClick(int which, Dialog dialog);
	}

	Context mContext;
	String mContentText;
	IOnDialogBuilderClickListener mListener;

	public DialogBuilder(Context context) {
		mContext = context;
	}

	public DialogBuilder setContentText(String text) {
		mContentText = text;
		return this;
	}

	public DialogBuilder setButton(IOnDialogBuilderClickListener listener) {
		mListener = listener;
		return this;
	}

	public Dialog create() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(mContentText);
		// The negative button carries code 0 and the positive one code 1, so the listener can tell
		// them apart without the AlertDialog button constants.
		builder.setNegativeButton(RHelper.getStringResIDByName(mContext, "p7725_sdk_text_cancel"), new ButtonListener(BUTTON_CLOSE));
		builder.setPositiveButton(RHelper.getStringResIDByName(mContext, "p7725_sdk_text_sure"), new ButtonListener(BUTTON_ACTION));
		return builder.create();
	}

	// AlertDialog closes itself after a button's click.
	class ButtonListener implements DialogInterface.OnClickListener {
		int which;

		ButtonListener(int which) {
			this.which = which;
		}

		@Override
		public void onClick(DialogInterface dialog, int button) {
			// With no listener set, a click only closes the dialog.
			if (mListener != null) {
				mListener.onDialogBuilderClick(which, (Dialog) dialog);
			}
		}
	}
}
