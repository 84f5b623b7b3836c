/*
 * Shows a one-message dialog whose button with index 1 opens the deposit flow.
 */
package com.solvemex.gamesdk.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.solvemex.gamesdk.DepositsActivity;
import com.solvemex.gamesdk.view.DialogBuilder;

/**
 * 负责提供弹窗操作
 */
public class DialogManager {
	public void show( final Context context, String content ) {
		DialogBuilder dialogBuilder = new DialogBuilder(context);
		dialogBuilder.setContentText(content)
					 .setButton( new DialogBuilder.IOnDialogBuilderClickListener(){
						 @Override
						public void onDialogBuilderClick(int which, Dialog dialog) {
							if (1 == which) {
								// The context must be an Activity, or this cast throws when the
								// button is clicked.
								DepositsActivity.pay((Activity) context);
							}
						}
					 })
					 .create().show();
	}
}
