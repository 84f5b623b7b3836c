/*
 * Builds the change-password screen on the given activity, checks that both password fields are
 * filled, and sends the change request on a background thread. The username is not typed: initView
 * shows it in a label, and the label's text is what gets sent. A server code of 7 saves the
 * returned account data locally and reports what 8; another code or a failed parse reports 9; a
 * null response reports 4. Each result is delivered as a Message through IHandleResult.postResult,
 * with the loading dialog left for the receiver to remove.
 */
package com.solvemex.gamesdk.floats;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solvemex.gamesdk.UserDeclare;
import com.solvemex.gamesdk.entity.User;
import com.solvemex.gamesdk.interfa.IHandleResult;
import com.solvemex.gamesdk.manager.OtherManager;
import com.solvemex.gamesdk.manager.UserManager;
import com.solvemex.gamesdk.util.Constants;
import com.solvemex.gamesdk.util.RHelper;
import com.solvemex.gamesdk.util.SDCardUtil;
import com.solvemex.gamesdk.util.Toasts;
import com.solvemex.gamesdk.view.TitleView;

import org.json.JSONObject;

/**
 * @说明：修改密码
 */
public class ChangePassword {
	private TitleView _mTitleView;
	private TextView _mUsernameTextView;
	private EditText _mPasswordEditText;
	private EditText _mPpasswordNewEditText;
	private Button _mOkButton;
	private Button _mBackButton;

	/**
	 * The context must be an Activity; the handler is only passed on to UserManager.
	 */
	public ChangePassword(Context context, Handler handler,
			final IHandleResult handleResult) {
		final Activity activity = (Activity) context;
		final UserManager userManager = new UserManager(activity, handler);

		findView(activity);
		initView(handleResult, activity, userManager);
	}

	private void findView(final Activity activity) {
		activity.setContentView(RHelper.getLayoutResIDByName(activity,
				"p7725_sdk_view_changepass"));
		_mUsernameTextView = (TextView) activity.findViewById(RHelper
				.getIdResIDByName(activity, "change_password_username"));
		_mUsernameTextView.setTextColor(Color.BLACK);
		_mPasswordEditText = (EditText) activity.findViewById(RHelper
				.getIdResIDByName(activity, "change_password_password_old"));
		_mPasswordEditText.setTextColor(Color.BLACK);
		_mPpasswordNewEditText = (EditText) activity.findViewById(RHelper
				.getIdResIDByName(activity, "change_password_password_new"));
		_mPpasswordNewEditText.setTextColor(Color.BLACK);
		_mOkButton = (Button) activity.findViewById(RHelper.getIdResIDByName(
				activity, "change_password_ok"));
		_mBackButton = (Button) activity.findViewById(RHelper.getIdResIDByName(
				activity, "change_password_back"));
		_mTitleView = (TitleView) activity.findViewById(RHelper
				.getIdResIDByName(activity, "change_password_title"));
	}

	private void initView(final IHandleResult handleResult,
			final Activity activity, final UserManager userManager) {
		_mTitleView.mNameTextView.setText(RHelper.getStringResIDByName(
				activity, "p7725_sdk_tv_changepass"));
		
		// A facebook-channel user with a non-empty bind_username sees that name; anyone else sees
		// the remembered current name.
		User user = UserDeclare.getUser(activity);
		if ("facebook".equals(user.getChannel()) && !"".equals(user.getBind_username())) {
			_mUsernameTextView.setText(user.getBind_username());
		} else {
			_mUsernameTextView.setText(UserManager.getCurrentName(activity));
		}

		_mOkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String oldPassword = _mPasswordEditText.getText().toString()
						.trim();
				// Missing input is reported with a long toast and no request is sent.
				if (oldPassword == null || oldPassword.equals("")) {
					Toasts.makeTextLong(activity, activity
							.getString(RHelper.getStringResIDByName(activity,
									"p7725_sdk_text_no_password")));
					return;
				}

				String newPassword = _mPpasswordNewEditText.getText()
						.toString().trim();
				if (newPassword == null || newPassword.equals("")) {
					Toasts.makeTextLong(activity, activity
							.getString(RHelper.getStringResIDByName(activity,
									"p7725_sdk_text_no_password_new")));
					return;
				}

				// The label text, set above, is the username sent to the server.
				changePassword(_mUsernameTextView.getText().toString(),
						oldPassword, newPassword, activity, userManager,
						handleResult);
			}
		});
		_mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
	}

	private void changePassword(final String username,
			final String password, final String passwordNew,
			final Activity activity, final UserManager userManager,
			final IHandleResult handleResult) {
		activity.showDialog(Constants.LOADING_DIALOG);
		// Taken from the shared Message pool instead of being newly allocated.
		final Message message = Message.obtain();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 修改密码的结果
				JSONObject result = userManager.changePassword(username,
						password, passwordNew);
				// Only a null response skips the bundle; both the success and failure branches
				// attach the parsed user.
				if (result != null) {
					Bundle bundle = new Bundle();
					User user = userManager.parseJSON(result);
					// A null parse result falls into the failure branch, so the bundle then
					// carries a null user.
					if (user != null && user.getCode() == 7) {
						// Local XML, remembered name and SD card copy are all keyed by the
						// username shown in the label.
						userManager.saveDataToXML(result, username);
						OtherManager.rememberCurrentUserName(activity, username);

						// Server and role fields are carried over from the current user before
						// setUser replaces it.
						user.setServerid(UserDeclare.getUser(activity)
								.getServerid());
						user.setRoleid(UserDeclare.getUser(activity).getRoleid());
						user.setRolename(UserDeclare.getUser(activity)
								.getRolename());

						// 保存帐号数据到SD卡
						SDCardUtil sdCard = new SDCardUtil();
						sdCard.saveDataBySDCard(result, username);
						// 传递数据到UserDeclare类
						UserDeclare.setUser(user);
						UserDeclare.saveUserToSP(activity, result);
						message.what = 8;
					} else {
						message.what = 9;
					}

					bundle.putSerializable("user", user);
					message.setData(bundle);
				} else 
					message.what = 4;
					
				if (handleResult != null)
					handleResult.postResult(message);
			}
		}).start();
	}
}
