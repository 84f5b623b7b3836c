/*
 * Runs the account screen, with four panels (login, register, find password, change password), of
 * which only one is visible at a time. onCreate sets up shared state, scales every widget from
 * design units to the screen, wires listeners, then loadUser fills the login form from accounts
 * saved in preferences or on the SD card. Each network action runs UserManager on a worker thread
 * and reports back through LoginHandler as a numbered message, which decides which dialog to show
 * or which panel to switch to. A successful login passes the user to the static callback stored by
 * login(...) and finishes the activity. loginType records whether the form holds a typed password
 * or a saved account shown behind a placeholder.
 */
package com.solvemex.gamesdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.solvemex.gamesdk.common.Common;
import com.solvemex.gamesdk.entity.User;
import com.solvemex.gamesdk.manager.HeartManager;
import com.solvemex.gamesdk.manager.OtherManager;
import com.solvemex.gamesdk.manager.UserManager;
import com.solvemex.gamesdk.util.DialogUtils;
import com.solvemex.gamesdk.util.FileUtils;
import com.solvemex.gamesdk.util.Print;
import com.solvemex.gamesdk.util.RHelper;
import com.solvemex.gamesdk.util.SDCardUtil;
import com.solvemex.gamesdk.util.Toasts;
import com.solvemex.gamesdk.view.RegistLayoutModel;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements OnClickListener{
	
	
	/**
	 * Set true in init and false in onDestroy, so other code can tell whether this screen is up.
	 */
	public static boolean isActivity = false;
	public static final float title_textsize  = 30;
	public static final float textsize3 = 22;

	public static final float input_textsize = 24.96f;
	public static final float button_textsize = 28.76f;
	
	
	/**
	 * Design-unit size shared by the login input fields; reset turns it into pixels in proportion
	 * to Common.W and Common.H.
	 */
	public static final float input_w = 314, input_h = 55;

	RelativeLayout ll_login;
	EditText et_login_input_username;
	EditText et_login_input_pass;
	TextView tv_to_customer;
	TextView tv_to_findpass;
	TextView tv_to_changepass;
	Button btn_login_showList;
	Button btn_login;
	Button btn_to_register;
	
	RelativeLayout ll_register;
	EditText et_register_input_username;
	EditText et_register_input_pass;
	EditText et_register_input_passok;
	EditText et_register_input_email;
	Button btn_register;
	Button btn_register_back;
	
	RelativeLayout ll_findpass;
	EditText et_findpass_input_username;
	EditText et_findpass_input_email;
	Button btn_findpass_ok;
	Button btn_findpass_back;
	
	
	RelativeLayout ll_changepass;
	EditText et_changepass_input_username;
	EditText et_changepass_input_pass;
	EditText et_changepass_input_passnew;
	Button btn_changepass_ok;
	Button btn_changepass_back;
	
	/**
	 * Static so that kill() and isAlive() can reach the running instance; set in init and cleared
	 * in onDestroy.
	 */
	private static Context context;
	
	/**
	 * Compared with the code in a register reply; success there becomes handler message 4.
	 */
	private static final int REGIST_SUCCESS = 2;  
	/**
	 * Code a saved-account login reply must carry to count as a success.
	 */
	private static final int LOGIN_AUTO_SUCCESS = 5;  
	/**
	 * Both the code a password login reply must carry and the handler message for any successful
	 * login.
	 */
	public static final int LOGIN_SUCCESS = 1; 
	public static final int QUICK_LOGIN_SUCCESS = 2;
	public static final int BINGDING_SUCCESS = 13;
	
	/**
	 * PASSWORD_TYPE sends the typed password; SIGN_TYPE logs in with the stored record of the
	 * account named in the username field.
	 */
	private static final int PASSWORD_TYPE = 0;
	private static final int SIGN_TYPE = 1;
	
	/**
	 * Set by the static login(...) before this activity starts; it receives the user on success
	 * and is handed on to LoginProActivity on back.
	 */
	static ITopSDKEventsListener lastCallBack;
	/**
	 * Request code given to login(...), returned unchanged to the callback. The parameter of the
	 * same name in onActivityResult hides this field.
	 */
	static int resultCode;
	
	String cName;
	ProgressDialog progressDialog;
	LoginHandler mHandler;
	SDCardUtil sdCardUtil;
	
	static boolean flag;
	AlertDialog alertDialog;
	ArrayList<String> names;
	long exitTime = 0;
	/**
	 * Starts as PASSWORD_TYPE; loadUser and onActivityResult switch to SIGN_TYPE, and any edit to
	 * the username or touch on the password field switches back.
	 */
	int loginType = PASSWORD_TYPE;
	
	String listName;
	String currentname;
	
	UsernameInputTextWatcherListener usernameInputListener;
	{
		usernameInputListener = new UsernameInputTextWatcherListener();
	}
	
	
	/**
	 * Editing the username voids a saved-account login, so the password is cleared and a typed
	 * password becomes required again. Because this also fires on setText, code that fills the
	 * form must set the username before the password and loginType.
	 */
	class UsernameInputTextWatcherListener implements TextWatcher{

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			et_login_input_pass.setText("");
			if (loginType != PASSWORD_TYPE) {
				loginType = PASSWORD_TYPE;
			}
		}
		
	}
	
	
	
	/**
	 * Order matters: context must be set before setupView, since RHelper lookups use it, and
	 * mHandler must exist before loadUser and any worker thread post to it. Because the handler is
	 * created here on the main thread, its messages are handled on the main thread.
	 */
	private void init() {
		context = this;
		this.mHandler = new LoginHandler();
		
		// Fetches and parses the runtime configuration in the background; nothing in this class
		// waits for it.
		getSdkRuntimeConf();
		
		isActivity = true;
		
		isEn = isEn();
	}

	boolean isEn = false;
	/**
	 * Sizes every panel and widget from design units. Each panel's pixel size is its design size
	 * (for example Common.W_login) divided by the full design size Common.W or Common.H, times the
	 * screen pixels. Child margins are then scaled against that panel's pixel size.
	 */
	private void setupView() {
		int layoutId = RHelper.getLayoutResIDByName(context, "p7725_sdk_activity_login");
		setContentView(layoutId);
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
			
		int orientation = this.getResources().getConfiguration().orientation;
		
		// Swap the design width and height so that they match the current orientation
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (Common.W != 720) {
				float temp = Common.W;
				Common.W = Common.H;
				Common.H = temp;
			}
		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (Common.W != 1280) {
				float temp = Common.W;
				Common.W = Common.H;
				Common.H = temp;
			}
		}
		
		Print.out("dm.heightPixels："+dm.heightPixels);
		Print.out("dm.widthPixels："+dm.widthPixels);
		
		
		
			// Each ratio is the panel's share of the full design size, so the panel takes the same
			// share of the screen in pixels.
			float ll_login_w_scale = Common.W_login/Common.W;
			float ll_login_h_scale = Common.H_login/Common.H;
			
			
			ll_login = (RelativeLayout) findViewById(RHelper.getIdResIDByName(context, "ll_login"));
				
			LayoutParams params = (LayoutParams) ll_login.getLayoutParams();
			params.width = (int) (dm.widthPixels * ll_login_w_scale);
			params.height = (int) (dm.heightPixels * ll_login_h_scale);
			
			// Pixel size of the login panel, used to turn design-unit margins of its children into
			// pixels.
			final int ll_login_root_w = params.width;
			final int ll_login_root_h = params.height;
			
			ImageView iv_login_title = (ImageView) findViewById(RHelper.getIdResIDByName(context, "iv_login_title"));
			// Positional arguments are design width and height, panel pixel size, design left and
			// top offsets, then the panel's design size.
			reset(dm, iv_login_title, 175, 66, ll_login_root_w,  ll_login_root_h, 186, 27,Common.W_login,Common.H_login);	
			
			TextView tv_login_input_username = (TextView) findViewById(RHelper.getIdResIDByName(context, "tv_login_input_username"));
			reset(dm, tv_login_input_username,90,55, ll_login_root_w, ll_login_root_h,46,105,Common.W_login,Common.H_login);
			resetTextSize(dm, tv_login_input_username, 38.74f);
			
			et_login_input_username = (EditText) findViewById(RHelper.getIdResIDByName(context, "et_login_input_username"));
			reset(dm, et_login_input_username,input_w,input_h, ll_login_root_w, ll_login_root_h,146,105,Common.W_login,Common.H_login);
			resetTextSize(dm, et_login_input_username, input_textsize);
			
			TextView tv_login_input_pass = (TextView) findViewById(RHelper.getIdResIDByName(context, "tv_login_input_pass"));
			reset(dm, tv_login_input_pass,90,55, ll_login_root_w, ll_login_root_h,46,178,Common.W_login,Common.H_login);
			resetTextSize(dm, tv_login_input_pass, 38.74f);
			
			et_login_input_pass = (EditText) findViewById(RHelper.getIdResIDByName(context, "et_login_input_pass"));
			reset(dm, et_login_input_pass,input_w,input_h, ll_login_root_w, ll_login_root_h,146,178,Common.W_login,Common.H_login);
			resetTextSize(dm, et_login_input_pass, input_textsize);
			
			
			tv_to_customer = (TextView) findViewById(RHelper.getIdResIDByName(context, "tv_to_customer"));
			reset(dm, tv_to_customer, 90,30, ll_login_root_w, ll_login_root_h,46,250,Common.W_login,Common.H_login);
			
			tv_to_customer.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			resetTextSize2(dm, tv_to_customer, textsize3);
			
			// Replaces the scaled size reset just set, so only its margins stay and the link sizes
			// itself to its text.
			tv_to_customer.getLayoutParams().width =LayoutParams.WRAP_CONTENT;
			tv_to_customer.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
			
			tv_to_findpass = (TextView) findViewById(RHelper.getIdResIDByName(context, "tv_to_findpass"));
			
			
			// The English layout shifts the link to a different design x offset than other
			// languages.
			if (isEn) {
				reset(dm, tv_to_findpass, 94,30, ll_login_root_w, ll_login_root_h,265,250,Common.W_login,Common.H_login);
			} else {
				reset(dm, tv_to_findpass, 94,30, ll_login_root_w, ll_login_root_h,314,250,Common.W_login,Common.H_login);
			}
			
			tv_to_findpass.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			resetTextSize2(dm, tv_to_findpass, textsize3);
			
			tv_to_findpass.getLayoutParams().width =LayoutParams.WRAP_CONTENT;
			tv_to_findpass.getLayoutParams().height =LayoutParams.WRAP_CONTENT;
			
			tv_to_changepass = (TextView) findViewById(RHelper.getIdResIDByName(context, "tv_to_changepass"));
			
			if (isEn) {
				reset(dm, tv_to_changepass, 94,30, ll_login_root_w, ll_login_root_h,400,250,Common.W_login,Common.H_login);
			} else {
				reset(dm, tv_to_changepass, 94,30, ll_login_root_w, ll_login_root_h,426,250,Common.W_login,Common.H_login);
			}
			
			tv_to_changepass.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			resetTextSize2(dm, tv_to_changepass, textsize3);
			
			tv_to_changepass.getLayoutParams().width =LayoutParams.WRAP_CONTENT;
			tv_to_changepass.getLayoutParams().height =LayoutParams.WRAP_CONTENT;
			
			btn_login = (Button) findViewById(RHelper.getIdResIDByName(context, "btn_login"));
			reset(dm, btn_login, 186,50, ll_login_root_w, ll_login_root_h,66,296,Common.W_login,Common.H_login);
			resetTextSize(dm, btn_login, button_textsize);
			
			btn_to_register = (Button) findViewById(RHelper.getIdResIDByName(context, "btn_to_register"));
			reset(dm, btn_to_register, 186,50, ll_login_root_w, ll_login_root_h,274,296,Common.W_login,Common.H_login);
			resetTextSize(dm, btn_to_register, button_textsize);
			
			btn_login_showList = (Button) findViewById(RHelper.getIdResIDByName(context, "btn_login_showList"));
			reset(dm, btn_login_showList, 38,38, ll_login_root_w, ll_login_root_h,410,115,Common.W_login,Common.H_login);
			
			
			tv_to_customer.setOnClickListener(this);
			tv_to_findpass.setOnClickListener(this);
			tv_to_changepass.setOnClickListener(this);
			
			btn_login.setOnClickListener(this);
			btn_to_register.setOnClickListener(this);
			btn_login_showList.setOnClickListener(this);
			
			
			ll_register = (RelativeLayout) findViewById(RHelper.getIdResIDByName(context, "ll_register"));
			// RegistLayoutModel sizes the register panel itself; the activity only takes over its
			// fields and adds the click handlers.
			RegistLayoutModel registView = new RegistLayoutModel(context, this.ll_register, dm);
			this.et_register_input_username = registView.et_register_input_username;
			this.et_register_input_pass = registView.et_register_input_pass;
			this.et_register_input_passok = registView.et_register_input_passok;
			this.et_register_input_email = registView.et_register_input_email;
			this.btn_register = registView.btn_register;
			this.btn_register_back = registView.btn_register_back;
			this.btn_register.setOnClickListener(this);
			this.btn_register_back.setOnClickListener(this);
			
			
			
			float ll_findpass_w_scale = Common.W_find/Common.W;
			float ll_findpass_h_scale = Common.H_find/Common.H;
			
			
			
			ll_findpass = (RelativeLayout) findViewById(RHelper.getIdResIDByName(context, "ll_findpass"));
			
			params = (LayoutParams) ll_findpass.getLayoutParams();
			params.width = (int) (dm.widthPixels * ll_findpass_w_scale);
			params.height =(int) (dm.heightPixels * ll_findpass_h_scale);
			
			int ll_findpass_root_w = params.width;
			int ll_findpass_root_h = params.height;
			
			TextView tv_login_findpass_title = (TextView) findViewById(RHelper.getIdResIDByName(context, "tv_findpass_title"));
			// Centered overload: design width 138 and height 35, with a top margin of 32 design
			// units scaled by the panel's pixel height over Common.H_find.
			reset(dm, tv_login_findpass_title, 138, 35, 32,Common.H_find,ll_findpass_root_h);
			resetTextSize(dm, tv_login_findpass_title, title_textsize);
			
			tv_login_findpass_title.getLayoutParams().width =LayoutParams.WRAP_CONTENT;
			tv_login_findpass_title.getLayoutParams().height =LayoutParams.WRAP_CONTENT;
			
			et_findpass_input_username = (EditText) findViewById(RHelper.getIdResIDByName(context, "et_findpass_input_username"));
			reset(dm, et_findpass_input_username, 314, 55,90, Common.H_find,ll_findpass_root_h);
			resetTextSize(dm, et_findpass_input_username, input_textsize);
			
			et_findpass_input_email = (EditText) findViewById(RHelper.getIdResIDByName(context, "et_findpass_input_email"));
			reset(dm, et_findpass_input_email, 314, 55,160, Common.H_find,ll_findpass_root_h);
			resetTextSize(dm, et_findpass_input_email, input_textsize);
			
			btn_findpass_ok = (Button) findViewById(RHelper.getIdResIDByName(context, "btn_findpass_ok"));
			// The buttons use the absolute overload so they sit side by side at fixed design
			// offsets inside the panel.
			reset(dm, btn_findpass_ok, 186,50, ll_findpass_root_w, ll_findpass_root_h,74,250,Common.W_find,Common.H_find);
			resetTextSize(dm, btn_findpass_ok, input_textsize);
			
			
			btn_findpass_back = (Button) findViewById(RHelper.getIdResIDByName(context, "btn_findpass_back"));
			reset(dm, btn_findpass_back, 186,50, ll_findpass_root_w, ll_findpass_root_h,284,250,Common.W_find,Common.H_find);
			resetTextSize(dm, btn_findpass_back, input_textsize);
			
			btn_findpass_ok.setOnClickListener(this);
			btn_findpass_back.setOnClickListener(this);
			
			float ll_changepass_w_scale = Common.W_change/Common.W;
			float ll_changepass_h_scale = Common.H_change/Common.H;
			ll_changepass = (RelativeLayout) findViewById(RHelper.getIdResIDByName(context, "ll_changepass"));
			
			params = (LayoutParams) ll_changepass.getLayoutParams();
			params.width = (int) (dm.widthPixels * ll_changepass_w_scale);
			params.height =(int) (dm.heightPixels * ll_changepass_h_scale);
			
			int ll_changepass_root_w = params.width;
			int ll_changepass_root_h = params.height;
			
			TextView tv_changepass_title = (TextView) findViewById(RHelper.getIdResIDByName(context, "tv_changepass_title"));
			reset(dm, tv_changepass_title, 138, 35, 32,Common.H_change,ll_changepass_root_h);
			resetTextSize(dm, tv_changepass_title, title_textsize);
			
			tv_changepass_title.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
			tv_changepass_title.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
			
			et_changepass_input_username = (EditText) findViewById(RHelper.getIdResIDByName(context, "et_changepass_input_username"));
			reset(dm, et_changepass_input_username, 314, 55,90,Common.H_change,ll_changepass_root_h);
			resetTextSize(dm, et_changepass_input_username, input_textsize);
			
			et_changepass_input_pass = (EditText) findViewById(RHelper.getIdResIDByName(context, "et_changepass_input_pass"));
			reset(dm, et_changepass_input_pass, 314, 55,160,Common.H_change,ll_changepass_root_h);
			resetTextSize(dm, et_changepass_input_pass, input_textsize);
			
			et_changepass_input_passnew = (EditText) findViewById(RHelper.getIdResIDByName(context, "et_changepass_input_passnew"));
			reset(dm, et_changepass_input_passnew, 314, 55,230,Common.H_change,ll_changepass_root_h);
			resetTextSize(dm, et_changepass_input_passnew, input_textsize);
			
			btn_changepass_ok = (Button) findViewById(RHelper.getIdResIDByName(context, "btn_changepass_ok"));
			reset(dm, btn_changepass_ok, 186,50, ll_changepass_root_w, ll_changepass_root_h,70,318,Common.W_change,Common.H_change);
			resetTextSize(dm, btn_changepass_ok, button_textsize);
			
			
			btn_changepass_back = (Button) findViewById(RHelper.getIdResIDByName(context, "btn_changepass_back"));
			reset(dm, btn_changepass_back, 186,50, ll_changepass_root_w, ll_changepass_root_h,280,318,Common.W_change,Common.H_change);
			resetTextSize(dm, btn_changepass_back, button_textsize);
			
			btn_changepass_ok.setOnClickListener(this);
			btn_changepass_back.setOnClickListener(this);
		dm = null;
	}
	
	/**
	 * Both listeners return the form to PASSWORD_TYPE as soon as the user starts typing new
	 * credentials.
	 */
	private void addListener() {
		et_login_input_username.addTextChangedListener(usernameInputListener);
		et_login_input_pass.setOnTouchListener(new MyTouchListener());
	}
	
	// Scales the view from design size to screen size and places it relative to its root layout
	private void reset(DisplayMetrics dm, View view, float original_w, float original_h, int root_w, int root_h, int view_l, int view_t, float root_lw, float root_th) {
	
		float scale_w = original_w / Common.W;
		float scale_h = original_h / Common.H;
		RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) view.getLayoutParams();
		params.width = (int) (dm.widthPixels * scale_w);
		params.height =(int) (dm.heightPixels * scale_h);
		// Division by the float root_lw and root_th keeps the int offsets from being truncated
		// before scaling.
		params.setMargins((int)(view_l/root_lw*root_w),(int) ((view_t)/root_th*root_h), 0, 0);
	}
	
	/**
	 * Takes a design-unit text size as a share of Common.W, turns it into pixels for this screen's
	 * width, then into sp. For example 24.96 with Common.W 1280 on a 1920-pixel-wide screen gives
	 * 37.44 px before conversion.
	 */
	private void resetTextSize(DisplayMetrics dm, TextView view, float original_size) {
		float scale =  original_size / Common.W;
		float fact = scale * dm.widthPixels;
		view.setTextSize(Common.px2sp(context, fact));
	}
	
	private boolean isEn() {

		Locale locale = this.getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		// Matches any language code ending in "en", such as "en".
		if (language.endsWith("en"))
			return true;
		return false;
	}
	
	/**
	 * Same scaling as resetTextSize, and it also centers the text in its view.
	 */
	private void resetTextSize2(DisplayMetrics dm, TextView view, float original_size) {
		float scale =  original_size / Common.W;
		float fact = scale * dm.widthPixels;
		view.setTextSize(Common.px2sp(context, fact));
		view.setGravity(Gravity.CENTER);
	}
	
	// Scales the view and centers it horizontally with a scaled top margin
	private void reset(DisplayMetrics dm, View view, int original_w, int original_h, int topMargin, float root_th,int root_h) {
		float scale_w = original_w / Common.W;
		float scale_h = original_h / Common.H;
		RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) view.getLayoutParams();
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.width = (int) (dm.widthPixels * scale_w);
		params.height = (int) (dm.heightPixels * scale_h);
		params.topMargin = (int) ((topMargin/root_th)*root_h);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// loadUser must come after setupView and addListener: it fills the widgets and relies on
		// the TextWatcher clearing the password before it writes the placeholder.
		init();
		setupView();
		addListener();
		loadUser();
		P7725SDK.onCreate(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		P7725SDK.onStart(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		P7725SDK.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		P7725SDK.onPause(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		P7725SDK.onStop(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		isActivity = false;
		context = null;
		// Closes a still-visible progress dialog together with the activity.
		if (progressDialog != null)
			progressDialog.dismiss();
		
		P7725SDK.onDestroy(this);
	}
	
	@Override
	public void onBackPressed() {
		
		super.onBackPressed();
		
		P7725SDK.onBackPressed(this);
	}
	
	
	@Override
	public void onClick(View v) {
		
		if (v.getId() == RHelper.getIdResIDByName(context, "tv_to_customer")) {
			
			startActivity(new Intent(context, CustomerServiceActivity.class));
			
		} else if (v.getId() == RHelper.getIdResIDByName(context, "tv_to_findpass")) {
			setFindpassView();
		 } else if (v.getId() == RHelper.getIdResIDByName(context, "tv_to_changepass")) {
			setChangepassView();
		} else if (v.getId() == RHelper.getIdResIDByName(context, "btn_login")) {
			// With SIGN_TYPE the password field only holds the placeholder, so just the username
			// is read and the saved record is used.
			switch (this.loginType) {
			case PASSWORD_TYPE:
				String username = et_login_input_username.getText().toString().trim();
                if (username == null || username.equals("")) {
                	Toasts.makeText(context, context.getString(RHelper.getStringResIDByName(context, "p7725_sdk_text_no_username")));
                    return;
                }
                String password = et_login_input_pass.getText().toString().trim();
                if (password == null || password.equals("")) {
                	Toasts.makeText(context, context.getString(RHelper.getStringResIDByName(context, "p7725_sdk_text_no_password")));
                    return;
                }
				login(username.toLowerCase(), password);
				break;
			case SIGN_TYPE:
				String _username = et_login_input_username.getText().toString().trim();
				loginBySgin(_username.toLowerCase());
				break;
			
			default:
				break;
			}
			
			
		} else if (v.getId() == RHelper.getIdResIDByName(context, "btn_to_register")) {
			setRegisterView();
		} else if (v.getId() == RHelper.getIdResIDByName(context, "btn_register")) {
			String register_input_username = et_register_input_username.getText().toString().trim();
        	if (register_input_username == null || register_input_username.equals("")) {
        		Toasts.makeText(context, context.getString(RHelper.getStringResIDByName(context, "p7725_sdk_text_no_username")));
        		return;
        	}
        	String password = et_register_input_pass.getText().toString().trim();
        	if (password == null || password.equals("")) {
        		Toasts.makeText(context, context.getString(RHelper.getStringResIDByName(context, "p7725_sdk_text_no_password")));
        		return;
        	}
        	String password_sure= et_register_input_passok.getText().toString().trim();
        	if (password_sure == null || password_sure.equals("")) {
        		Toasts.makeText(context, context.getString(RHelper.getStringResIDByName(context, "p7725_sdk_text_no_password_sure")));
        		return;
        	}
        	String email = et_register_input_email.getText().toString().trim();
        	if (email == null || email.equals("")) {
        		Toasts.makeText(context, context.getString(RHelper.getStringResIDByName(context, "p7725_sdk_text_no_email")));
        		return;
        	}
        	// Checked last, so an empty field is reported before a mismatch.
        	if (!password_sure.equals(password)) {
        		Toasts.makeText(context, context.getString(RHelper.getStringResIDByName(context, "p7725_sdk_text_no_password2")));
        		return;
        	}
        	register(register_input_username.toLowerCase(), password, email);
		} else if (v.getId() == RHelper.getIdResIDByName(context, "btn_register_back")) {
			
			setLoginView();
			
		} else if (v.getId() == RHelper.getIdResIDByName(context, "btn_findpass_ok")) {
			String findpass_input_username = et_findpass_input_username.getText().toString().trim();
        	if (findpass_input_username == null || findpass_input_username.equals("")) {
        		Toasts.makeTextLong(context, context.getString(RHelper.getStringResIDByName(context, "p7725_sdk_text_no_username")));
        		return;
        	}
        	String findpass_input_email = et_findpass_input_email.getText().toString().trim();
        	if (findpass_input_email == null || findpass_input_email.equals("")) {
        		Toasts.makeTextLong(context, context.getString(RHelper.getStringResIDByName(context, "p7725_sdk_text_no_email")));
        		return;
        	}
        	// The username is sent as typed after trimming, without lowercasing.
        	findPassword(findpass_input_username,findpass_input_email);
		} else if (v.getId() == RHelper.getIdResIDByName(context, "btn_findpass_back")) {
			setLoginView();
		} else if (v.getId() == RHelper.getIdResIDByName(context, "btn_changepass_ok")) {
			String name = et_changepass_input_username.getText().toString().trim();
        	if (name == null || name.equals("")) {
        		Toasts.makeTextLong(context, context.getString(RHelper.getStringResIDByName(context, "p7725_sdk_text_no_username")));
        		return;
        	}
        	String password = et_changepass_input_pass.getText().toString().trim();
        	if (password == null || password.equals("")) {
        		Toasts.makeTextLong(context, context.getString(RHelper.getStringResIDByName(context, "p7725_sdk_text_no_password")));
        		return;
        	}
        	String password_new = et_changepass_input_passnew.getText().toString().trim();
        	if (password_new == null || password_new.equals("")) {
        		Toasts.makeTextLong(context, context.getString(RHelper.getStringResIDByName(context, "p7725_sdk_text_no_password_new")));
        		return;
        	}
			changePassword(name.toLowerCase(), password, password_new);
		 }else if (v.getId() == RHelper.getIdResIDByName(context, "btn_changepass_back")) {
			setLoginView();
		} else if (v.getId() == RHelper.getIdResIDByName(context, "btn_login_showList")) {
			Intent intent = new Intent(context, UserListActivity.class);
			intent.putExtra("names", this.names);
			// The list screen gets the names loaded by loadUser; the chosen name comes back to
			// onActivityResult.
			startActivityForResult(intent, 10000);
		}
		
	}

	/**
	 * The fade-out goes to whichever secondary panel is visible, so visibility is checked before
	 * the panels are hidden. Leaving a secondary panel also clears all of their fields, so none of
	 * them keeps old input when it is opened again.
	 */
	private void setLoginView() {
		Animation animation = AnimationUtils.loadAnimation(this, RHelper.getAnimResIDByName(context, "p7725_sdk_fade_out"));
		if (ll_register.getVisibility() == View.VISIBLE) {
			ll_register.setAnimation(animation);
		} else if (ll_findpass.getVisibility() == View.VISIBLE) {
			ll_findpass.setAnimation(animation);
		} else if (ll_changepass.getVisibility() == View.VISIBLE) {
			ll_changepass.setAnimation(animation);
		}
		
		Animation animation2 = AnimationUtils.loadAnimation(this, RHelper.getAnimResIDByName(context, "p7725_sdk_fade_in"));
		ll_login.setAnimation(animation2);
		
		ll_login.setVisibility(View.VISIBLE);
		ll_register.setVisibility(View.GONE);
		ll_findpass.setVisibility(View.GONE);
		ll_changepass.setVisibility(View.GONE);
		
		et_changepass_input_pass.setText(null);
		et_changepass_input_passnew.setText(null);
		et_changepass_input_username.setText(null);
		et_findpass_input_email.setText(null);
		et_findpass_input_username.setText(null);
		et_register_input_email.setText(null);
		et_register_input_pass.setText(null);
		et_register_input_passok.setText(null);
		et_register_input_username.setText(null);
	}
	
	/**
	 * The three panel openers hide the others before showing theirs and always fade out the login
	 * panel, since they are only reached from it.
	 */
	private void setRegisterView() {
		ll_login.setVisibility(View.GONE);
		ll_findpass.setVisibility(View.GONE);
		ll_changepass.setVisibility(View.GONE);
		ll_register.setVisibility(View.VISIBLE);
		
		Animation animation = AnimationUtils.loadAnimation(this, RHelper.getAnimResIDByName(context, "p7725_sdk_fade_out"));
		ll_login.setAnimation(animation);
		Animation animation2 = AnimationUtils.loadAnimation(this, RHelper.getAnimResIDByName(context, "p7725_sdk_fade_in"));
		ll_register.setAnimation(animation2);
	}
	
	private void setFindpassView() {
		ll_login.setVisibility(View.GONE);
		ll_register.setVisibility(View.GONE);
		ll_changepass.setVisibility(View.GONE);
		ll_findpass.setVisibility(View.VISIBLE);
		
		Animation animation = AnimationUtils.loadAnimation(this, RHelper.getAnimResIDByName(context, "p7725_sdk_fade_out"));
		ll_login.setAnimation(animation);
		
		Animation animation2 = AnimationUtils.loadAnimation(this, RHelper.getAnimResIDByName(context, "p7725_sdk_fade_in"));
		ll_findpass.setAnimation(animation2);
	}
	
	private void setChangepassView() {
		ll_login.setVisibility(View.GONE);
		ll_register.setVisibility(View.GONE);
		ll_findpass.setVisibility(View.GONE);
		ll_changepass.setVisibility(View.VISIBLE);
		
		Animation animation = AnimationUtils.loadAnimation(this, RHelper.getAnimResIDByName(context, "p7725_sdk_fade_out"));
		ll_login.setAnimation(animation);
		
		Animation animation2 = AnimationUtils.loadAnimation(this, RHelper.getAnimResIDByName(context, "p7725_sdk_fade_in"));
		ll_changepass.setAnimation(animation2);
	}
	


	/**
	 * Shows the progress dialog, then calls UserManager.login on a worker thread; loginResult
	 * turns the reply into a handler message.
	 */
	private void login(final String username, final String password) {
		if (username == null || password == null)
			return;
		
		showDialod("正在登入...");
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				UserManager userManager = new UserManager(context, mHandler);
				JSONObject result = userManager.login(username, password);
				
				loginResult(userManager, result, LOGIN_SUCCESS, username);
			}
		}).start();
		

	}
	
	/**
	 * Logs in with the saved record instead of a password. It looks the user up through
	 * UserManager first and falls back to the JSON copy on the SD card; if neither yields a user,
	 * automatic login is switched off and the attempt ends without a message to the handler.
	 */
	private void loginBySgin(final String username) {
		if (username == null || username.equals(""))
			return;
		showDialod("正在登入...");
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				UserManager userManager = new UserManager(context, mHandler);
				
				User user = userManager.getUser(context, username);
				
				// Fall back to the copy stored on the SD card
				if (user == null) {
					try {
						// Uses sdCardUtil, which loadUser creates in onCreate, so this path relies
						// on loadUser having run first.
						String userData = sdCardUtil.getJsonByName(username);
						if (userData != null && !userData.equals("")) {
							user = userManager.parseJSON(new JSONObject(userData));
						}
						if (user == null) {
							OtherManager.setAuto(context, false);
							dismissDialod();
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				JSONObject result = userManager.autoLogin(user);
				
				loginResult(userManager, result, LOGIN_AUTO_SUCCESS, username);
			}
		}).start();
	}
	
	/**
	 * Runs on the worker thread. A null reply sends message 3, shown as a timeout. A reply whose
	 * code matches succeed sends LOGIN_SUCCESS, and any other code sends 2. On success the reply
	 * is stored in preferences, as the current name, in UserDeclare and, when a card is present,
	 * on the SD card, so later launches can offer it for saved-account login.
	 */
	void loginResult(UserManager userManager, JSONObject result, int succeed, String username) {
		if (result != null) {
			Message msg = Message.obtain();
			Bundle bundle = new Bundle();
			
			User user = userManager.parseJSON(result);
			
			// Set from any parsed reply, including failures.
			UserManager.currentP7725User = user;
			
			if (user != null && user.getCode() == succeed) {
				msg.what = LOGIN_SUCCESS;
				
				// Lets showOrGoneListname show the account list button on later screens.
				UserDeclare.visitList = true;
				
				userManager.saveDataToXML(result, username); 
				OtherManager.rememberCurrentUserName(context, username);
				OtherManager.setAuto(context, true);
				UserDeclare.setUser(user);
				UserDeclare.saveUserToSP(context, result);
				
				if (FileUtils.checkSDCard()) {	
					if (sdCardUtil == null) {
						sdCardUtil = new SDCardUtil();
					}
					try {
						sdCardUtil.saveDataBySDCard(result, username);	
					} catch (Exception e) {
						e.printStackTrace();
					}
				} 
				
				
				
			} else {
				msg.what = 2;
			}
			bundle.putSerializable("user", user);
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		} else {
			
			
			mHandler.sendEmptyMessage(3);
		}
	}
	
	
	@SuppressLint("HandlerLeak")
	final class LoginHandler extends Handler {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dismissDialod();
			Bundle bundle = msg.getData();
			User user = (User) bundle.getSerializable("user");
			
			switch (msg.what) {
			
			case LOGIN_SUCCESS:
				// On success the heartbeat starts, the username is blanked on the user handed to
				// the callback, and the activity closes.
				HeartManager.getHeartManager(context).startHeartbeat();
				Intent intent = new Intent();
				user.setUsername("");
				intent.putExtra("user", user);
				if (lastCallBack != null) {
					lastCallBack.onEventDispatch(resultCode, intent);
				}
				finish();
				break;
			case 2:
				complain(user.getMessage(), null);
				break;
			case 3:
				complain(context.getString(RHelper.getStringResIDByName(context, "p7725_sdk_text_timeout")), null);
				
				break;
			// Register success: the dialog button logs the new account in through the saved
			// record, which register stored as the current name.
			case 4:
				complain(user.getMessage(), new OnClickListener() {
	                
	                @Override
	                public void onClick(View v) {
	                	loginBySgin(UserManager.getCurrentName(context));
	     	    		DialogUtils.dismiss();
	                }
	            });
				break;
			case 5:
				complain(user.getMessage(), null);
				break;
			// Find password success, sent when the reply code is 11.
			case 6:
				String findpassOkText = getResources().getString(RHelper.getStringResIDByName(context, "p7725_sdk_text_findpass_ok"));
				complain2(findpassOkText);
				break;
			case 7:
				complain(user.getMessage(), null);
				break;
			// Change password success, sent when the reply code is 7. The credentials are read
			// before setLoginView clears the change-password fields. The username is set first
			// because the TextWatcher clears the password, then the new password is filled in and
			// a password login is required.
			case 8:
				String changepassOkText = getResources().getString(RHelper.getStringResIDByName(context, "p7725_sdk_text_changepass_ok"));
				complain2(changepassOkText);
				
				username = et_changepass_input_username.getText().toString().toLowerCase();
				newpassword = et_changepass_input_passnew.getText().toString().trim();
				
				setLoginView();
				
				et_login_input_username.setText(username);
				et_login_input_pass.setText(newpassword);
				loginType = PASSWORD_TYPE;
				break;
			case 9:
				complain(user.getMessage(), null);
				break;

			default:
				break;
			}
		}
	}
	
	/**
	 * Shows a message with an OK button that just closes the dialog.
	 */
	void complain2(String message) {
		DialogUtils.showDialog(this, message, getResources().getString(RHelper.getStringResIDByName(context, "p7725_sdk_text_ok")), new OnClickListener() {
	            
    		@Override
			public void onClick(View v) {
    			DialogUtils.dismiss();
    		}
    	});
	}

	/**
	 * A null listener is passed on as is; what DialogUtils does with it is up to DialogUtils.
	 */
	void complain(String message, OnClickListener listener) {
		DialogUtils.showDialog(context, message, context.getString(RHelper.getStringResIDByName(context, "p7725_sdk_text_sure")), listener);
	}

	/**
	 * The dialog is made once and cannot be cancelled by the user. If it is already showing, the
	 * call returns without changing the message.
	 */
	void showDialod(String message) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setCancelable(false);
		}
		
		if (progressDialog.isShowing())
			return;
		
		progressDialog.setMessage(message);
		progressDialog.show();
	}
	
	void dismissDialod() {
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}

	/**
	 * Uses a UserManager with no handler because the result is parsed in place and nothing is
	 * reported to the screen.
	 */
	private void getSdkRuntimeConf() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				UserManager manager = new UserManager(context, null);
				
				String result = manager.getSdkRuntimeConf();
				
				manager.parseCof(result);
			}
		}).start();
	}
	
	/**
	 * Any touch on the password field clears it, including the placeholder, and requires a typed
	 * password. Returning false lets the field still take focus and show the keyboard.
	 */
	class MyTouchListener implements OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			et_login_input_pass.setText("");
			if (loginType != PASSWORD_TYPE) {
				loginType = PASSWORD_TYPE;
			}
			return false;
		}
		
	}
	
	/**
	 * The worker sends 4 on success, 5 when the code does not match and 3 on no reply. On success
	 * it stores the reply like a login, but under the name in the reply, and does not set
	 * automatic login.
	 */
	void register(final String username, final String password, final String email) {
		if (username == null || password == null || email == null) {
			Toasts.makeText(context, context.getString(RHelper.getStringResIDByName(context, "text_input_error")));
			return;
		}
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				UserManager userManager = new UserManager(context, mHandler);
				JSONObject result = userManager.register(username, password, email);
				
				if (result != null) {
					Print.out("注册结果：" + result);
					Message msg = Message.obtain();
					Bundle bundle = new Bundle();
					User user = userManager.parseJSON(result);
					
					
					if (user != null && user.getCode() == REGIST_SUCCESS) {
						msg.what = 4;
						
						userManager.saveDataToXML(result, username); 
						OtherManager.rememberCurrentUserName(context, user.getUsername());
						UserDeclare.setUser(user);
						UserDeclare.saveUserToSP(context, result);
						if (FileUtils.checkSDCard()) {	
							SDCardUtil sdCardUtil = new SDCardUtil();
							try {
								sdCardUtil.saveDataBySDCard(result, user.getUsername());	
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else {
						msg.what = 5;
					}
					bundle.putSerializable("user", user);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
				} else {
					mHandler.sendEmptyMessage(3);
				}		
			}
		}).start();
		
		// Shown after the thread starts, but still in time: the handler message is only processed
		// on the main thread after this click has returned.
		showDialod("註冊中 ...");
	
		
	}
	
	
	/**
	 * Reply code 11 sends message 6 and any other code 7; a null reply or an unparsable user sends
	 * 3.
	 */
	private void findPassword(final String username, final String email) {
		showDialod("加載中...");
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				UserManager userManager = new UserManager(context, mHandler);
				JSONObject result = userManager.forgetPassword(username, email);
				
				if (result != null) {
					User user = userManager.parseJSON(result);
					if (user != null) {
						Message msg = Message.obtain();
						Bundle data = new Bundle();
						data.putSerializable("user", user);
						msg.setData(data);
						Print.out(String.valueOf(user.getCode()));
						if (11 == user.getCode()) {
							msg.what = 6;
						} else {
							msg.what = 7;
						}
						mHandler.sendMessage(msg);
						return;
					} 
				} 
				mHandler.sendEmptyMessage(3);
			}
		}).start();
		

	}
	
	
	/**
	 * Reply code 7 sends message 8, which moves the new credentials into the login form; any other
	 * code sends 9.
	 */
	private void changePassword(final String name, final String password, final String password_new) {
		showDialod("加載中...");
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				UserManager userManager = new UserManager(context, mHandler);
				JSONObject result = userManager.changePassword(name, password, password_new);
				if (result != null) {
					Message msg = Message.obtain();
					Bundle bundle = new Bundle();
					User user = userManager.parseJSON(result);
					if (user != null && user.getCode() == 7) {
						msg.what = 8;
					} else {
						msg.what = 9;
					}
					bundle.putSerializable("user", user);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
				} else {
					mHandler.sendEmptyMessage(3);
				}		
			}
		}).start();
	}
	
	/**
	 * Read from the change-password panel when message 8 arrives, then written into the login
	 * form.
	 */
	String newpassword;
	String username;
	/**
	 * Reads the account names on the SD card and in preferences, then copies SD records into
	 * preferences on a worker thread. It picks the name list and the current name, and back on the
	 * main thread fills the form for a saved-account login. The progress dialog covers the whole
	 * load.
	 */
	void loadUser() {
		
		sdCardUtil = new SDCardUtil();
		final ArrayList<String> sdLists = sdCardUtil.getAllName(context);
		final UserManager userManager = new UserManager(context, mHandler);
		final ArrayList<String> sharepreLists = userManager.getSavaUserNames();
		showDialod("加載中...");
		
		new Thread() {

			@Override
			public void run() {
				
				// Copy accounts found on the SD card into the preferences
				for (String sharepreName : sharepreLists) {
					
					for (String sdName : sdLists) {
						if (!sharepreName.equals(sdName)) {
							try {
								Print.out("KEY sdList : " + sdName);
								Print.out("KEY sharepreList : " + sharepreName);
								String jsonString = sdCardUtil.getJsonByName(sdName);
								if (jsonString == null) {
									continue;
								}
								JSONObject json = new JSONObject(jsonString);
								User user = userManager.parseJSON(json);
								String bindUserName = user.getBind_username();
								if (bindUserName != null && !bindUserName.equals("")) {
									userManager.saveDataToXML(json, bindUserName);
								} else {
									userManager.saveDataToXML(json, user.getUsername());
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}
				// With no saved names, every SD record is imported and the SD list itself becomes
				// the list. Otherwise the list is read again from preferences so it includes what
				// the loop just copied.
				if (sharepreLists.size() == 0) {
					names = sdLists;
					try {
						for (String sdName : sdLists) {
							String jsonString = sdCardUtil.getJsonByName(sdName);
							if (jsonString == null) {
								continue;
							}
							JSONObject json = new JSONObject(jsonString);
							User user = userManager.parseJSON(json);
							String bindUserName = user.getBind_username();
							if (bindUserName != null && !bindUserName.equals("")) {
								userManager.saveDataToXML(json, bindUserName);
							} else {
								userManager.saveDataToXML(json, user.getUsername());
							}
							
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					currentname = sdCardUtil.getFristNameBySDCard(sdLists, context);
				} else {
					names = userManager.getSavaUserNames();
					currentname = UserManager.getCurrentName(context);
					
				}
				
				// Posted to the handler so the widgets are touched on the main thread.
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						dismissDialod();
						showOrGoneListname(names);
						if (!names.isEmpty()) {
							
							// The current name is used only if it is in the list; otherwise the
							// first name is used. For example with names [a, b] and current "c",
							// the form gets "a".
							if (currentname == null || currentname.equals("")) {
								cName = names.get(0);
							} else if (names.contains(currentname)) {
								cName = currentname;
							} else {
								cName = names.get(0);
							}
							
							if (cName != null && !cName.equals("")) {
								// Username goes first because its TextWatcher clears the password
								// and resets loginType; the placeholder and SIGN_TYPE must come
								// after it.
								et_login_input_username.setText(cName);
								et_login_input_pass.setText("******");
								loginType = SIGN_TYPE;
							}
							
						}
					}
				});
			}
		}.start();
		
	}
	
	
	/**
	 * The account list button shows only with more than one name and after a successful login in
	 * this process has set UserDeclare.visitList.
	 */
	private void showOrGoneListname(ArrayList<String> list) {
		if (list.size() <= 1) {
			btn_login_showList.setVisibility(View.GONE);
		} else {
			if (UserDeclare.visitList) {
				btn_login_showList.setVisibility(View.VISIBLE);
			} else {
				btn_login_showList.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code from UserListActivity is checked; the request code is not. The
		// chosen name is filled in the same order as in loadUser, for a saved-account login.
		if (resultCode == UserListActivity.resultCode) {
			String name = data.getStringExtra("name");
			if (name == null || name.equals("")) {
				return;
			}
			et_login_input_username.setText(name);
			et_login_input_pass.setText("******");
			loginType = SIGN_TYPE;
			return;
		}
	}
	
	
	 /**
	  * Finishes whatever instance last ran init; context is null once that instance is destroyed.
	  */
	 public static void kill() {
		 ((Activity)context).finish();
	}
	 
	 public static boolean isAlive() {
		 return context != null;
	 }
	 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back on a secondary panel returns to the login panel. On the login panel it hands the
		// same callback and request code to LoginProActivity and closes this screen. Returning
		// true consumes the key in both cases.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			if (ll_login.getVisibility() == View.GONE) {
				setLoginView();
			} else {
				LoginProActivity.login(resultCode, lastCallBack, this);
				finish();
			}
			return true;
		} 
		return super.onKeyDown(keyCode, event);
	}
	
	
	 /**
	  * The callback and request code go into static fields before the activity starts, since the
	  * new instance and succeed read them from there.
	  */
	 public static void login(int requestCode, ITopSDKEventsListener callBack, Activity activity) {
		 Intent intent = new Intent(activity, LoginActivity.class);
		LoginActivity.lastCallBack = callBack;
		LoginActivity.resultCode = requestCode;
		activity.startActivityForResult(intent, requestCode);
	 }

	/**
	 * Passes data to the stored callback with the stored request code; it relies on login(...)
	 * having set lastCallBack.
	 */
	public static void succeed(Intent data) {
		lastCallBack.onEventDispatch(resultCode, data);
	}
	
}
