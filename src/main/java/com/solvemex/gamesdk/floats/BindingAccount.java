/*
 * Builds the account-binding screen on the given activity, checks the form when the user taps the
 * bind button, and sends a binding request on a background thread. The constructor runs findView
 * (sets the layout and looks up widgets) before initView (wires the listeners), so every widget
 * field is set before a listener reads it. The outcome reaches the caller as a Message through
 * IHandleResult.postResult: what is 1 after a server code of 13 and local saving, 3 for any other
 * parsed code, 4 when parsing yields no user. The loading dialog is shown before the thread starts
 * and is left for the message receiver to remove.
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

import java.util.HashMap;

import org.json.JSONObject;

/**
 * @说明：快速登录绑定7725用户名
 */
public class BindingAccount {
	/**
	 * Widgets found by resource name in findView; they are null until findView has run, and the
	 * click listener reads them at click time.
	 */
	private TitleView _mTitleView;
	private EditText _mUsernameEditText;
	private EditText _mPasswordEditText;
	private EditText _mPasswordAgainEditText;
	private EditText _mEmailEditText;
	private Button _mBindingButton;
	private Button _mBackButton;

	/**
	 * The context is cast to Activity without a check, so it must be one; bindUsername is the
	 * quick-login account name that becomes the fourth argument of the binding request.
	 */
	public BindingAccount(final Context context, final String bindUsername,
			Handler handler, final IHandleResult handleResult) {
		final Activity activity = (Activity) context;
		// One UserManager is shared by the click listener and the worker thread it starts.
		final UserManager userManager = new UserManager(context, handler);

		findView(activity);
		initView(bindUsername, handleResult, activity, userManager);
	}

	private void findView(final Activity activity) {
		// Layout and view ids are resolved from string names at runtime, so these names must match
		// the resource names exactly.
		activity.setContentView(RHelper.getLayoutResIDByName(activity,
				"p7725_sdk_view_binding"));
		_mUsernameEditText = (EditText) activity.findViewById(RHelper
				.getIdResIDByName(activity, "binding_username"));
		_mUsernameEditText.setTextColor(Color.BLACK);
		_mPasswordEditText = (EditText) activity.findViewById(RHelper
				.getIdResIDByName(activity, "binding_password"));
		_mPasswordEditText.setTextColor(Color.BLACK);
		_mPasswordAgainEditText = (EditText) activity.findViewById(RHelper
				.getIdResIDByName(activity, "binding_password_again"));
		_mPasswordAgainEditText.setTextColor(Color.BLACK);
		_mEmailEditText = (EditText) activity.findViewById(RHelper
				.getIdResIDByName(activity, "binding_email"));
		_mEmailEditText.setTextColor(Color.BLACK);
		_mBindingButton = (Button) activity.findViewById(RHelper
				.getIdResIDByName(activity, "binding_ok"));
		_mBackButton = (Button) activity.findViewById(RHelper
				.getIdResIDByName(activity, "binding_back"));
		_mTitleView = (TitleView) activity.findViewById(RHelper
				.getIdResIDByName(activity, "binding_title"));
	}

	private void initView(final String bindUsername,
			final IHandleResult handleResult, final Activity activity,
			final UserManager userManager) {
		_mTitleView.mNameTextView.setText(RHelper.getStringResIDByName(
				activity, "p7725_sdk_tv_binding_title"));

		// Checks run in a fixed order (username, password, confirmation, email, then match), and
		// the first failure shows a toast and returns without a request; for example, an empty
		// email with mismatched passwords reports the missing email, not the mismatch.
		_mBindingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 帐号检测
				String username = _mUsernameEditText.getText().toString()
						.trim();
				// trim() turns whitespace-only input into "", so it counts as empty here.
				if (username == null || username.equals("")) {
					Toasts.makeText(activity, activity.getString(RHelper
							.getStringResIDByName(activity,
									"p7725_sdk_text_no_username")));
					return;
				}

				// 密码检测
				String password = _mPasswordEditText.getText().toString()
						.trim();
				if (password == null || password.equals("")) {
					Toasts.makeText(activity, activity.getString(RHelper
							.getStringResIDByName(activity,
									"p7725_sdk_text_no_password")));
					return;
				}

				// 再次输入密码检测
				String password_sure = _mPasswordAgainEditText.getText()
						.toString().trim();
				if (password_sure == null || password_sure.equals("")) {
					Toasts.makeText(activity, activity.getString(RHelper
							.getStringResIDByName(activity,
									"p7725_sdk_text_no_password_sure")));
					return;
				}

				// 邮箱检测
				final String email = _mEmailEditText.getText().toString()
						.trim();
				if (email == null || email.equals("")) {
					Toasts.makeText(activity, activity.getString(RHelper
							.getStringResIDByName(activity,
									"p7725_sdk_text_no_email")));
					return;
				}

				// 两次输入密码相同检测
				if (!password_sure.equals(password)) {
					Toasts.makeText(activity, activity.getString(RHelper
							.getStringResIDByName(activity,
									"p7725_sdk_text_no_password2")));
					return;
				}

				// Only the username is lowercased; "Player1" is sent, saved and remembered as
				// "player1", while password and email go through as trimmed.
				bingdingQuickLoginRequest(username.toLowerCase(), password,
						email, bindUsername, handleResult, userManager,
						activity);
			}
		});
		_mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
	}

	/**
	 * Runs the blocking request off the UI thread and reports through handleResult;
	 * quickLoginUsername is the account being bound.
	 */
	private void bingdingQuickLoginRequest(final String username,
			final String password, final String email,
			final String quickLoginUsername, final IHandleResult handleResult,
			final UserManager userManager, final Activity activity) {
		activity.showDialog(Constants.LOADING_DIALOG);
		// Created on the UI thread, filled in on the worker thread, and handed over once through
		// postResult.
		final Message message = new Message();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 获取绑定后的帐号登录结果
				JSONObject object = userManager.bindingAccount(username,
						password, email, quickLoginUsername);
				User user = userManager.parseJSON(object);
				if (user != null) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("user", user);
					message.setData(bundle);
					// Only code 13 leads to saving; any other code still carries the parsed user
					// in the bundle so the receiver can show its message.
					if (user.getCode() == 13) {
						// 保存Xml文件
						userManager.saveDataToXML(object, username);

						// 默认QuickLoginPlugin插件登录的用户，绑定后需要清除其数据
						HashMap<String, Object> xml = userManager
								.getQuickLoginData();
						String json = (String) xml.get("user_json");
						boolean is_binding = (Boolean) xml.get("is_binding");
						User quickuser = userManager.parseJSON(json);
						if (user != null
								&& UserManager.getCurrentName(activity)
										.equals(quickuser.getUsername())
								&& !is_binding) {
							userManager.saveQuickLoginData(null, true);
						}

						// 保存帐号数据到SD卡
						SDCardUtil sdCard = new SDCardUtil();
						sdCard.saveDataBySDCard(object, username);
						// 记住当前用户名
						OtherManager.rememberCurrentUserName(activity,
								username);
						// 传递数据到UserDeclare类
						user.setServerid(UserDeclare.getUser(activity)
								.getServerid());
						user.setRoleid(UserDeclare.getUser(activity).getRoleid());
						user.setRolename(UserDeclare.getUser(activity)
								.getRolename());
						UserDeclare.setUser(user);
						UserDeclare.saveUserToSP(activity, object);

						message.what = 1;
					} else
						message.what = 3;
				} else
					message.what = 4;

				// With a null handleResult the result is discarded.
				if (handleResult != null)
					handleResult.postResult(message);
			}
		}).start();
	}
}
