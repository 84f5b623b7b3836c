/*
 * Shows the login screen and runs three ways to sign in: a Facebook session, the account page
 * opened through LoginActivity.login, and a quick login that reuses a stored account or requests
 * one. Clicks start work on background threads (UserManager calls, or the Facebook SDK's async
 * requests chained through SessionStatusCallback, updateView and SubmitRunnble). Each path ends by
 * posting a Message with a what code and a serialized User to LoginHandler, which acts on the main
 * thread. The static login method must run first, since it stores the lastCallBack and resultCode
 * that the handler reports success to. The flags isLogining, is7725 and isDestroy are shared by
 * threads and callbacks; they block repeat clicks and drop results that arrive after onDestroy.
 */
package com.solvemex.gamesdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.AppEventsLogger;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.facebook.model.GraphUser;
import com.library.providers.downloads.Downloads;
import com.solvemex.gamesdk.common.Common;
import com.solvemex.gamesdk.entity.User;
import com.solvemex.gamesdk.manager.HeartManager;
import com.solvemex.gamesdk.manager.OtherManager;
import com.solvemex.gamesdk.manager.UserManager;
import com.solvemex.gamesdk.util.DialogUtils;
import com.solvemex.gamesdk.util.ImageLoader;
import com.solvemex.gamesdk.util.Print;
import com.solvemex.gamesdk.util.RHelper;
import com.solvemex.gamesdk.util.Toasts;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页面
 * 
 */
public class LoginProActivity extends Activity {

	private ProgressDialog dialog;

	/**
	 * Set true in init and false in onDestroy.
	 */
	public static boolean isActivity = false;

	/**
	 * Stored by the static login method and read by the lifecycle hooks, the handler and succeed;
	 * being static, it outlives the instance that used it.
	 */
	static ITopSDKEventsListener lastCallBack;

	/**
	 * Request code given to the static login method, handed back as the first argument of
	 * onEventDispatch; onActivityResult has a parameter of the same name that hides it.
	 */
	static int resultCode;

	/**
	 * Set once the account button has handed off to LoginActivity; after that the Facebook and
	 * account buttons ignore clicks.
	 */
	boolean is7725 = false;

	/**
	 * Set just before SubmitRunnble starts. It is cleared by every message LoginHandler handles,
	 * or when back on the progress dialog cancels the Facebook task, so a second Facebook
	 * submission cannot start meanwhile.
	 */
	boolean isLogining = false;

	/**
	 * Recomputed in setupView from a string resource; any value other than "false" (in any case)
	 * leaves the account and quick login buttons on.
	 */
	boolean isEnable7725Login = true;// 是否使用7725账号登录

	/**
	 * 连接facebook task
	 */
	RequestAsyncTask task;

	UserManager userManager;

	/**
	 * Created in init on the main thread, so handleMessage runs there even though messages come
	 * from worker threads.
	 */
	private LoginHandler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init must come first because it creates mHandler and userManager, which the click paths
		// use; addListener needs the buttons that setupView finds.
		init();
		setupView();
		addListener();

		// Reuses an active Facebook session if there is one. Otherwise it restores the one saved
		// by onSaveInstanceState or creates a new one, then makes it active so onStart,
		// onClickLogin and updateView can call getActiveSession without a null check.
		Session session = Session.getActiveSession();
		if (session == null) {
			if (savedInstanceState != null) {
				session = Session.restoreSession(this, null, statusCallback,
						savedInstanceState);
			}
			if (session == null) {
				session = new Session(this);
			}
			Session.setActiveSession(session);
		}

		P7725SDK.onCreate(this);
	}

	/**
	 * 初始化数据
	 */
	private void init() {
		context = this;
		mHandler = new LoginHandler();
		userManager = new UserManager(this, mHandler);

		// The runtime config is fetched and parsed on its own thread; init does not wait for it.
		getSdkRuntimeConf();

		isActivity = true;
		// Copies three permission names from string resources into the static fields of Downloads.
		Downloads.PERMISSION_ACCESS = getString(RHelper
				.getStringResIDByName(this, "permname_downloadManager"));
		Downloads.PERMISSION_ACCESS_ADVANCED = getString(RHelper
				.getStringResIDByName(this,
						"permname_downloadManagerAdvanced"));
		Downloads.PERMISSION_SEND_INTENTS = getString(RHelper
				.getStringResIDByName(this, "permname_downloadCompletedIntent"));
		Print.out("Downloads.PERMISSION_ACCESS：" + Downloads.PERMISSION_ACCESS);
		Print.out("Downloads.PERMISSION_ACCESS_ADVANCED："
				+ Downloads.PERMISSION_ACCESS_ADVANCED);
		Print.out("Downloads.PERMISSION_SEND_INTENTS："
				+ Downloads.PERMISSION_SEND_INTENTS);
	}

	private Button btn_to_fblogin, btn_to_login, btn_to_quick_login;
	private CheckBox chck_agree_clause;
	private Button btn_agree_clause;
	private Button btn_agree_privacy;

	/**
	 * 设置布局
	 */
	private void setupView() {
		setContentView(RHelper.getLayoutResIDByName(this,
				"p7725_sdk_activity_login_pro"));

		String enable = getString(RHelper.getStringResIDByName(LoginProActivity.this,
				"com_7725_enable_7725_login"));
		Print.out("enable7725 " + enable);
		// The literal is the receiver, so a null resource string compares unequal and leaves the
		// flag true.
		isEnable7725Login = !("false").equalsIgnoreCase(enable);

		DisplayMetrics dm = getResources().getDisplayMetrics();

		// Swaps Common.W and Common.H so W holds the width for the current orientation, 720 in
		// portrait and 1280 in landscape. For example, W=1280 and H=720 in portrait become W=720
		// and H=1280. Only a swap happens; the new values are not checked.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (Common.W != 720) {
				float temp = Common.W;
				Common.W = Common.H;
				Common.H = temp;
			}
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (Common.W != 1280) {
				float temp = Common.W;
				Common.W = Common.H;
				Common.H = temp;
			}
		}

		// 横屏
		float h_scale = 108f / Common.H;
		float w_scale = 419f / Common.W;
		float bottom_scale = 220f / Common.H;
		float left_scale = 186f / Common.W;
		float quick_login_bottom_scale = 80f / Common.H;
		// Portrait reference sizes: with W=720 and H=1280, the buttons are 320/720 of the screen
		// width wide and sit 416/1280 of the height above the bottom.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// 竖屏
			left_scale = 22f / Common.W;
			w_scale = 320f / Common.W;
			h_scale = 93f / Common.H;
			bottom_scale = 416f / Common.H;
			quick_login_bottom_scale = 220f / Common.H;
		}
		btn_to_fblogin = (Button) findViewById(RHelper.getIdResIDByName(this,
				"btn_to_fblogin"));
		// The layout params are changed in place; the later casts take the buttons' parent to be a
		// RelativeLayout.
		btn_to_fblogin.getLayoutParams().height = (int) (dm.heightPixels * h_scale);
		btn_to_fblogin.getLayoutParams().width = (int) (dm.widthPixels * w_scale);

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btn_to_fblogin.getLayoutParams();
		// The Facebook button gets a left margin and the account button an equal right margin,
		// mirroring them at the same height; the quick login button gets only a bottom margin.
		params.setMargins((int) (dm.widthPixels * left_scale), 0, 0,
				(int) (dm.heightPixels * bottom_scale));

		btn_to_login = (Button) findViewById(RHelper.getIdResIDByName(this,
				"btn_to_login"));
		btn_to_login.getLayoutParams().height = (int) (dm.heightPixels * h_scale);
		btn_to_login.getLayoutParams().width = (int) (dm.widthPixels * w_scale);

		params = (RelativeLayout.LayoutParams) btn_to_login.getLayoutParams();
		params.setMargins(0, 0, (int) (dm.widthPixels * left_scale),
				(int) (dm.heightPixels * bottom_scale));

		btn_to_quick_login = (Button) findViewById(RHelper.getIdResIDByName(
				this, "btn_to_quick_login"));
		btn_to_quick_login.setBackgroundResource(RHelper
				.getDrawableResIDByName(this, "p7725_sdk_btn_7725_quick_login"));
		btn_to_quick_login.getLayoutParams().height = (int) (dm.heightPixels * h_scale);
		btn_to_quick_login.getLayoutParams().width = (int) (dm.widthPixels * w_scale);
		params = (RelativeLayout.LayoutParams) btn_to_quick_login
				.getLayoutParams();
		params.setMargins(0, 0, 0, (int) (dm.heightPixels * quick_login_bottom_scale));

		chck_agree_clause = (CheckBox) findViewById(RHelper.getIdResIDByName(
				this, "chck_clause"));
		btn_agree_clause = (Button) findViewById(RHelper.getIdResIDByName(this,
				"btn_agree_clause"));
		// setFlags replaces the whole flag set, so underline is the only paint flag left on these
		// two link buttons.
		btn_agree_clause.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		btn_agree_privacy = (Button) findViewById(RHelper.getIdResIDByName(
				this, "btn_agree_privacy"));
		btn_agree_privacy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		// With account login off, only the Facebook button stays and is centred. For example, a
		// 1920 px screen and a 628 px button give a left margin of (1920-628)/2=646.
		if (!isEnable7725Login) {
			btn_to_login.setVisibility(View.GONE);
			btn_to_quick_login.setVisibility(View.GONE);
			// Facebook 登录按钮 居中
			params = (RelativeLayout.LayoutParams) btn_to_fblogin
					.getLayoutParams();
			int fbLeft = (dm.widthPixels - params.width) / 2;

			params.setMargins(fbLeft, 0, 0, (int) (dm.heightPixels * bottom_scale));
		}
		
		dm = null;
		
		// The ImageView is only a target for DisplayImage and is not attached to the layout. The
		// URL comes from the "image" key of the "cof" preferences, with an empty string when none
		// is saved.
		ImageView temp = new ImageView(this);
		ImageLoader imageLoader = new ImageLoader(this);
		SharedPreferences sp = getSharedPreferences("cof",Context.MODE_PRIVATE);
		imageLoader.DisplayImage(sp.getString("image",""), temp);
	}
	
	/**
	 * 按钮点击监听
	 */
	private void addListener() {
		btn_to_fblogin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignored after the hand-off to the account page or while a Facebook submission
				// runs.
				if (is7725 || isLogining) {
					return;
				}

				// Each of the three login buttons checks the agreement box first; when it is
				// unchecked, the dialog is the only effect.
				if (!chck_agree_clause.isChecked()) {
					DialogUtils
							.showDialog(
									LoginProActivity.this,
									getString(RHelper
											.getStringResIDByName(
													LoginProActivity.this,
													"p7725_sdk_dlg_agree_clause")),
									getString(RHelper
											.getStringResIDByName(
													LoginProActivity.this,
													"p7725_sdk_text_sure")),
									null);
				} else {
					onClickLogin();
				}
			}
		});
		btn_to_login.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (is7725)
					return;

				if (!chck_agree_clause.isChecked()) {
					DialogUtils
							.showDialog(
									LoginProActivity.this,
									getString(RHelper
											.getStringResIDByName(
													LoginProActivity.this,
													"p7725_sdk_dlg_agree_clause")),
									getString(RHelper
											.getStringResIDByName(
													LoginProActivity.this,
													"p7725_sdk_text_sure")),
									null);
				} else {
					// The page finishes before opening LoginActivity with the same stored request
					// code and callback, so the account page reports the result instead of this
					// one.
					finish();
					LoginActivity.login(resultCode, lastCallBack,
							LoginProActivity.this);
					is7725 = true;
				}
			}
		});
		btn_to_quick_login.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unlike the other buttons, this has no is7725 or isLogining guard. Repeat clicks
				// are held off only by showDialod disabling the buttons.
				if (!chck_agree_clause.isChecked()) {
					DialogUtils
							.showDialog(
									LoginProActivity.this,
									getString(RHelper
											.getStringResIDByName(
													LoginProActivity.this,
													"p7725_sdk_dlg_agree_clause")),
									getString(RHelper
											.getStringResIDByName(
													LoginProActivity.this,
													"p7725_sdk_text_sure")),
									null);
				} else {
					quickLoginResult();
				}
			}
		});

		btn_agree_clause.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Print.out("click clause");
				ClauseActivity.showClause(LoginProActivity.this);
			}
		});

		btn_agree_privacy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Print.out("click privacy");
				ClauseActivity.showPrivacy(LoginProActivity.this);
			}
		});
	}

	/**
	 * 快速登录通行证
	 */
	private void quickLoginResult() {
		// Stored quick-login data decides the path. An empty user_json asks the server for a new
		// quick account. An unbound stored account logs in with its saved username and password. A
		// bound one only shows a hint.
		HashMap<String, Object> map = userManager.getQuickLoginData();
		String userJson = (String) map.get("user_json");
		boolean isBinding = (Boolean) map.get("is_binding");
		if (!"".equals(userJson)) {
			if (!isBinding) {
				User user = userManager.parseJSON(userJson);
				if (user != null) {
					login(user.getUsername(), user.getPassword());
				}
			} else {
				Toasts.makeTextLong(
						this,
						RHelper.getStringResIDByName(this,
								"p7725_sdk_hint_quick_login_has_binding"));
			}
		} else {
			quickLoginRequest();
		}
	}

	/**
	 * 快速登录请求
	 */
	private void quickLoginRequest() {
		// Cancelable, unlike the dialog in login; see showDialod for why this choice sticks.
		showDialod("加載中...", true);
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Runs on the worker thread; loginResult posts the outcome to mHandler from here.
				JSONObject result = userManager.quickLogin();
				loginResult(result);
			}
		}).start();

	}

	/**
	 * @param username
	 * @param password
	 */
	private void login(final String username, final String password) {
		// Missing credentials end the attempt and close any dialog an earlier step opened.
		if (username == null || password == null) {
			dismissDialod();
			return;
		}
		showDialod("加載中...", false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A fresh UserManager bound to mHandler is made for each attempt, separate from
				// the userManager field.
				UserManager userManager = new UserManager(
						LoginProActivity.this, mHandler);
				JSONObject result = userManager.login(username, password);
				loginResult(result);
			}
		}).start();
	}

	/**
	 * @param result
	 */
	void loginResult(JSONObject result) {
		if (isDestroy) {
			return;
		}

		// Maps the result to a what code for LoginHandler. 1 is a login with LOGIN_SUCCESS, 4 a
		// new quick account with QUICK_LOGIN_SUCCESS, 2 any other parsed reply, and 3 a null
		// result. Case 3 carries no bundle.
		Message msg = new Message();
		if (result != null) {
			Bundle bundle = new Bundle();
			User user = userManager.parseJSON(result);
			// Assigned whatever parseJSON returns, before the code is checked, so a failed reply
			// also replaces the current user.
			UserManager.currentP7725User = user;
			bundle.putSerializable("user", user);
			msg.setData(bundle);
			if (user != null && user.getCode() == LoginActivity.LOGIN_SUCCESS) {
				// 普通登录
				Print.out("普通登录结果：" + result);
				OtherManager.rememberCurrentUserName(this, user.getUsername());
				UserDeclare.setUser(user);
				UserDeclare.saveUserToSP(this, result);
				msg.what = 1;
			} else if (user != null && user.getCode() == LoginActivity.QUICK_LOGIN_SUCCESS) {
				// 快速登录
				Print.out("快速登录结果：" + result);
				// Saved as not bound, so the next quick login click reads it back in
				// quickLoginResult and logs in directly.
				userManager.saveQuickLoginData(result.toString(), false);
				msg.what = 4;
			} else {

				msg.what = 2;
			}
		} else {
			msg.what = 3;
		}
		mHandler.sendMessage(msg);
	}
	
	private void getSdkRuntimeConf(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Made with a null handler; this thread posts nothing back to the page.
				UserManager manager = new UserManager(LoginProActivity.this, null);
				String result = manager.getSdkRuntimeConf();
				manager.parseCof(result);
			}
		}).start();
	}

	// ----------------------------facebook---------------------------

	private Session.StatusCallback statusCallback = new SessionStatusCallback();

	@Override
	public void onStart() {
		super.onStart();
		// Added here and removed in onStop, so Facebook session changes reach updateView only
		// while the page is started.
		Session.getActiveSession().addCallback(statusCallback);

		// Lifecycle events reach the callback only when it implements ILoginSDKEventsListener;
		// each hook then forwards to P7725SDK.
		if (lastCallBack instanceof ILoginSDKEventsListener) {
			((ILoginSDKEventsListener) lastCallBack).onStart();
		}

		P7725SDK.onStart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with deactivateApp in onPause, both using the Facebook application id from a
		// string resource.
		AppEventsLogger.activateApp(
				this,
				getResources().getString(
						RHelper.getStringResIDByName(this,
								"com_7725_facebookSdkApplicationId")));

		if (lastCallBack instanceof ILoginSDKEventsListener) {
			((ILoginSDKEventsListener) lastCallBack).onResume();
		}

		P7725SDK.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		AppEventsLogger.deactivateApp(
				this,
				getResources().getString(
						RHelper.getStringResIDByName(this,
								"com_7725_facebookSdkApplicationId")));

		if (lastCallBack instanceof ILoginSDKEventsListener) {
			((ILoginSDKEventsListener) lastCallBack).onPause();
		}

		P7725SDK.onPause(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		Session.getActiveSession().removeCallback(statusCallback);

		if (lastCallBack instanceof ILoginSDKEventsListener) {
			((ILoginSDKEventsListener) lastCallBack).onStop();
		}

		P7725SDK.onStop(this);
	}

	/**
	 * Checked by loginResult, showDialod, LoginHandler and the Facebook user callback, so work
	 * finishing after onDestroy touches no UI.
	 */
	private boolean isDestroy = false;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isActivity = false;
		isDestroy = true;
		// Clearing the static context makes isAlive return false.
		context = null;

		P7725SDK.onDestroy(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		P7725SDK.onBackPressed(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes results from the Facebook login screens back to the session, which then fires
		// statusCallback.
		Session.getActiveSession().onActivityResult(this, requestCode,
				resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Session session = Session.getActiveSession();
		// Lets onCreate restore this session if the activity is recreated.
		Session.saveSession(session, outState);
	}

	private class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(Session session, SessionState state,
				Exception exception) {
			// Fires on every session state change; updateView acts only once the session is
			// opened.
			updateView();
		}
	}

	/**
	 * 登录
	 */
	private void onClickLogin() {
		// A session that is neither opened nor closed (just created or restored) is opened for
		// read with the user_friends permission. Otherwise openActiveSession builds and opens a
		// fresh active session and may show login UI.
		Session session = Session.getActiveSession();
		if(!session.isOpened() && !session.isClosed()){
			Session.OpenRequest req = new Session.OpenRequest(this);
			req.setPermissions("user_friends");
			req.setCallback(statusCallback);
			session.openForRead(req);
		}else{
			Session.openActiveSession(this, true, statusCallback);
		}
	}

	private void updateView() {
		final Session session = Session.getActiveSession();
		// Chains two Graph requests: ids_for_business, then the user profile, whose callback
		// starts SubmitRunnble. The dialog is cancelable so back can cancel the profile task.
		if (session.isOpened()) {

			showDialod("加載中...", true);

			// session 中有fbid 业务接口
			new Request(session, "/me/ids_for_business", null, HttpMethod.GET,
					new Request.Callback() {
						@Override
						public void onCompleted(Response response) {
							// A missing reply closes the dialog and finishes the page without
							// calling lastCallBack.
							if (response == null
									|| response.getGraphObject() == null
									|| response.getGraphObject()
											.getInnerJSONObject() == null) {
								dismissDialod();
								finish();
								return;
							}

							final String fbids = response.getGraphObject()
									.getInnerJSONObject().toString();

							// The profile request starts only while task is null. task goes back
							// to null only when back on the progress dialog cancels it, so later
							// session callbacks do not start it again.
							if (task == null) {
								task = Request.newMeRequest(session,
										new Request.GraphUserCallback() {

											@Override
											public void onCompleted(
													GraphUser user,
													Response response) {
												if (null != user) {

													final String openuid = user
															.getId();
													final String openidinfo = user
															.getInnerJSONObject()
															.toString();

													try {
														// On JSONException fbName keeps its previous value.
														fbName = user
																.getInnerJSONObject()
																.getString(
																		"name");
													} catch (JSONException e) {
													}

													Print.out("openuid: "
															+ openuid);
													Print.out("openidinfo: "
															+ openidinfo);
													Print.out("fbids: " + fbids);

													final String appVersion = Settings
															.getAppVersion();

													Print.out("!!!!!!!!!!!!!!!!!"
															+ appVersion);

													// Submits once; isLogining stays set until
													// LoginHandler handles the reply.
													if (!isLogining
															&& !isDestroy) {
														showDialod("正在登入...",
																false);
														isLogining = true;
														new Thread(
																new SubmitRunnble(
																		openuid,
																		openidinfo,
																		fbids))
																.start();
													}

												}

											}

										}).executeAsync();
							}
						}
					}).executeAsync();
		}
	}

	/**
	 * Written by the Facebook profile callback and read by SubmitRunnble on its worker thread.
	 */
	private String fbName;

	@SuppressLint("HandlerLeak")
	final class LoginHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (isDestroy) {
				return;
			}
			super.handleMessage(msg);
			// Cleared for every message, so a failed Facebook login can be tried again.
			isLogining = false;
			Bundle bundle = msg.getData();
			User user = (User) bundle.getSerializable("user");
			Intent intent = null;
			switch (msg.what) {
			case 1:
				// 登录成功
				dismissDialod();
				HeartManager.getHeartManager(LoginProActivity.this)
						.startHeartbeat();
				intent = new Intent();
				// The username is cleared on the User handed to the callback;
				// rememberCurrentUserName had already recorded it.
				user.setUsername("");
				intent.putExtra("user", user);
				if (lastCallBack != null)
					lastCallBack.onEventDispatch(resultCode, intent);
				finish();
				break;
			case 2:
				// 登录失败
				dismissDialod();
				Toasts.makeText(LoginProActivity.this, user.getMessage());
				break;
			case 3:
				// 请求失败
				dismissDialod();
				Toasts.makeText(
						LoginProActivity.this,
						RHelper.getStringResIDByName(LoginProActivity.this,
								"p7725_sdk_hint_login_fail"));
				break;
			case 4:
				// 快速登录
				login(user.getUsername(), user.getPassword());
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Swallows back-key presses, so the page leaves only through a login path or the dialogs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Opens the login page and keeps the callback that receives the result.
	 * 
	 * @param requestCode
	 * @param callBack
	 * @param activity
	 */
	public static void login(int requestCode, ITopSDKEventsListener callBack,
			Activity activity) {
		// The callback and request code must be stored before the page starts, since its handler
		// and lifecycle hooks read them.
		Intent intent = new Intent(activity, LoginProActivity.class);
		lastCallBack = callBack;
		resultCode = requestCode;
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Passes a successful login result to the stored callback.
	 * 
	 * @param data
	 */
	public static void succeed(Intent data) {
		// Uses the values stored by the last call to login; it depends on that call having set
		// lastCallBack.
		lastCallBack.onEventDispatch(resultCode, data);
	}

	void showDialod(String message, boolean isCancelable) {
		if (isDestroy) {
			return;
		}

		// The dialog is built once, so the cancelability of the first call sticks. For example,
		// quickLoginRequest (true) then login (false) leaves it cancelable. Back on it cancels the
		// Facebook task and enables the buttons again only if a task exists and is cancelled.
		if (dialog == null) {
			dialog = new ProgressDialog(this) {
				@SuppressWarnings("deprecation")
				@Override
				public void onBackPressed() {
					super.onBackPressed();
					if (task != null) {
						task.cancel(true);
						if (task.isCancelled()) {
							isLogining = false;
							btn_to_fblogin.setEnabled(true);
							btn_to_login.setEnabled(true);
							btn_to_quick_login.setEnabled(true);
							task = null;
						}
					}
				}
			};
			if (!isCancelable) {
				dialog.setCancelable(false);
			}
			dialog.setCanceledOnTouchOutside(false);
		}

		// An already showing dialog keeps its message, and the buttons are not touched.
		if (dialog.isShowing()) {
			return;
		}

		dialog.setMessage(message);
		dialog.show();

		btn_to_fblogin.setEnabled(false);
		btn_to_login.setEnabled(false);
		btn_to_quick_login.setEnabled(false);
	}

	void dismissDialod() {

		// Exceptions from dismiss are ignored. The three buttons are enabled again whether or not
		// a dialog was showing.
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
			}
		}
		btn_to_fblogin.setEnabled(true);
		btn_to_login.setEnabled(true);
		btn_to_quick_login.setEnabled(true);
	}

	/**
	 * Set in init and cleared in onDestroy; it backs isAlive and kill.
	 */
	private static Context context;

	/**
	 * @return true while an instance of this page is alive
	 */
	public static boolean isAlive() {
		return context != null;
	}

	/**
	 * Finishes the instance of this page that is alive.
	 */
	public static void kill() {
		((Activity) context).finish();
	}

	/**
	 * Sends the Facebook ids to the server through openLogin on a worker thread and posts the
	 * outcome to mHandler with the same what codes loginResult uses.
	 */
	private final class SubmitRunnble implements Runnable {
		String openuid;
		String openidinfo;
		String fbids;

		public SubmitRunnble(String openuid, String openidinfo, String fbids) {
			super();
			this.openuid = openuid;
			this.openidinfo = openidinfo;
			this.fbids = fbids;
		}

		@Override
		public void run() {
			UserManager userManager = new UserManager(LoginProActivity.this,
					mHandler);
			JSONObject result = null;
			result = userManager.openLogin(openuid, openidinfo, fbids);
			if (result != null) {
				Message msg = Message.obtain();
				Bundle bundle = new Bundle();
				User user = userManager.parseJSON(result);
				UserManager.currentP7725User = user;
				user.setFbName(fbName);
				// Code 6 is the success case here. It also turns on setAuto and stores the user
				// through UserDeclare before what 1 is sent.
				if (user != null && user.getCode() == 6) {
					msg.what = 1;

					OtherManager.rememberCurrentUserName(LoginProActivity.this,
							user.getUsername());
					OtherManager.setAuto(LoginProActivity.this, true);

					UserDeclare.setUser(user);
					UserDeclare.saveUserToSP(LoginProActivity.this, result);
				} else {
					msg.what = 2;
				}
				bundle.putSerializable("user", user);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			} else {
				// A null reply sends what 3 with no bundle; LoginHandler's case 3 does not read
				// the user.
				mHandler.sendEmptyMessage(3);
			}
		}
	}

}
