/*
 * Reads the visible_float setting and, only when it parses to 1, adds a float button as a system
 * alert window and prepares a popup menu beside it, whose four entries open FloatMenuMainActivity
 * at tabs 0 to 3. All state lives in static fields: init builds the button only while mLimit is 0,
 * and onDestroy removes it and resets mLimit so a later init can build it again. Sizes are design
 * values divided by Common.W or Common.H and multiplied by display pixels, after those two values
 * are swapped to suit the orientation. showPopup reads dm, popup and ll_root, so init must have
 * succeeded first.
 */
package com.solvemex.gamesdk.floats;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.solvemex.gamesdk.common.Common;
import com.solvemex.gamesdk.floatads.FloatAdsManager;
import com.solvemex.gamesdk.manager.UserManager;
import com.solvemex.gamesdk.util.RHelper;

public class FloatManager  {

	/**
	 * Set on every init call, even when the button then stays hidden; showPopup and the dismiss
	 * listener resolve drawables through it.
	 */
	static Context context;

	/** 手机窗口管理器 */
	static WindowManager windowManager = null;

	/** 其他悬浮窗口控件的位置、大小、等级 */
	static LayoutParams windowManagerParams = null;

	/** 浮动窗口按钮 */
	static FloatView floatView = null;

	/** 手机的宽度、高度 */
	static DisplayMetrics dm;

	/** 屏幕宽、高 */
	public static int screenWidth, screenHeight;

	/** 悬浮窗口已添加的次数，为0时才会初始化 */
	static int mLimit = 0;

	/**
	 * Only a visible_float value that parses to this number shows the button.
	 */
	public static final int VISIBLE = 1;
	/**
	 * Substituted for an empty or "null" setting; it parses to 0, which differs from VISIBLE, so
	 * init returns without showing anything.
	 */
	public static final String GONE = "0";

	/**
	 * 初始化
	 * @param activity
     */
	public static void init(Context activity, int init_y){

		// Any exception in setup, such as a non-numeric setting or a non-Activity context, is
		// printed and swallowed, so a failed init shows no button and leaves mLimit at 0 for a
		// later attempt.
		try {
			context = activity;

			UserManager userManager = new UserManager(activity ,null);

			String VISIBLE_F =userManager.getConfByKey("visible_float");
			//如果VISIBLE_F错误的话，就不显示
			if("".equals(VISIBLE_F)||"null".equals(VISIBLE_F)){
				VISIBLE_F = GONE;
			}
			// Integer.valueOf throws NumberFormatException for a value such as "abc", which lands
			// in the catch below.
			int is_visible = Integer.valueOf(VISIBLE_F);

			if (is_visible != VISIBLE)
				return;

			// Stops a second addView while a button exists; only onDestroy sets this back to 0.
			if (mLimit == 0) {
				dm = activity.getResources().getDisplayMetrics();

				// Swaps Common.W and Common.H when Common.W is not 720 in portrait or not 1280 in
				// landscape; other orientations leave both as they are. These are shared static
				// values, also read and swapped by FloatMenuMainActivity.createTabView.
				if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					// 如果是竖屏
					if (Common.W != 720) {
						float temp = Common.W;
						Common.W = Common.H;
						Common.H = temp;
					}
				} else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					if (Common.W != 1280) {
						float temp = Common.W;
						Common.W = Common.H;
						Common.H = temp;
					}
				}

				// 获取屏幕的宽高
				screenWidth = ((Activity) activity).getWindowManager().getDefaultDisplay().getWidth();
				// This cast and the one above require an Activity; any other Context throws
				// ClassCastException, which the catch swallows before any view is added.
				screenHeight = ((Activity) activity).getWindowManager().getDefaultDisplay().getHeight();

				System.out.println("screenHeight = " + screenHeight);
				System.out.println("screenWidth = " + screenWidth);

				// 获取WindowManager
				windowManager = (WindowManager) activity.getApplicationContext().getSystemService(
						Context.WINDOW_SERVICE);

				// 设置LayoutParams(全局变量）相关参数
				windowManagerParams = new WindowManager.LayoutParams();
				// The same LayoutParams object is handed to FloatView here and filled in below,
				// before addView uses it.
				floatView = new FloatView(activity, null, windowManager, windowManagerParams);
				// A tap reads the button's screen position so showPopup can choose a side by
				// comparing x with half the screen width.
				floatView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						int[] location = new int[2];
						v.getLocationOnScreen(location);
						showPopup(v, location[0], location[1]);
					}
				});
				// 设置window type：系统提示窗口
				windowManagerParams.type = LayoutParams.TYPE_SYSTEM_ALERT;

				windowManagerParams.format = PixelFormat.RGBA_8888;
				// 设置Window flag
				windowManagerParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_NOT_FOCUSABLE;
				// With FLAG_NOT_TOUCH_MODAL and FLAG_NOT_FOCUSABLE set above, touches outside the
				// button pass to windows behind it and it never takes key focus; LEFT and TOP
				// gravity make x and y offsets from the top-left corner.
				windowManagerParams.gravity = Gravity.LEFT | Gravity.TOP;
				// 以屏幕左上角为原点，设置x、y初始值，相对于gravity
				windowManagerParams.x = 0;
				// A negative init_y selects the default of a quarter of the display height, so a
				// 1920-pixel-tall display starts the button at y = 480.
				if (init_y < 0) {
					init_y = dm.heightPixels * 1 / 4;
				}
				windowManagerParams.y = init_y;

				// 需要进行单位转化为像素
				float h_scale = 100 / Common.H;
				float w_scale = 100 / Common.W;
				// For example, with Common.W at 1280 on a 1920-pixel-wide display, w_scale is 100
				// / 1280 = 0.078125 and win_w is 150; the height follows the same rule with
				// Common.H.
				int win_h = (int) (dm.heightPixels * h_scale);
				int win_w = (int) (dm.widthPixels * w_scale);
				System.out.println("win_h = " + win_h);
				System.out.println("win_w = " + win_w);
				// 设置悬浮窗口长宽数据
				windowManagerParams.height = win_h;
				windowManagerParams.width = win_w;

				// 显示myFloatView图像
				windowManager.addView(floatView, windowManagerParams);

				// Counted only after addView returns, so a throwing addView leaves the guard at 0.
				mLimit++;

				// The popup uses the same scaling with design values of 542 across and 86 high.
				float popup_h_scale = 86 / Common.H;
				float popup_w_scale = 542 / Common.W;
				int h = (int) (dm.heightPixels * popup_h_scale);
				int w = (int) (dm.widthPixels * popup_w_scale);
				System.out.println("h = " + h);
				System.out.println("w = " + w);

				// Built once here and reused by every later showPopup call.
				initPopup(context, floatView, w, h);
			}
		}catch (Exception e){
			e.printStackTrace();
			System.out.println("FloatManager未知错误！！！");
		}
	}


	/**
	 * Hides rather than removes the button, so onResume can show it again without another addView.
	 */
	public static void onPause() {
		if (floatView != null)
			floatView.setVisibility(View.GONE);
		FloatAdsManager.instance().onPause();
	}

	public static void onResume() {
		if (floatView != null)
			floatView.setVisibility(View.VISIBLE);
		FloatAdsManager.instance().onResume();
	}

	/**
	 * Removal runs only when both the manager and the view exist, so a second call or a call
	 * before init skips it.
	 */
	public static void onDestroy() {
		if (windowManager != null && floatView != null) {
			windowManager.removeView(floatView);
			windowManager = null;
			windowManagerParams = null;
			floatView = null;
			// Resetting the guard lets the next init build a new button.
			mLimit = 0;
		}
		// Ad cleanup runs whether or not a button was removed.
		FloatAdsManager.instance().onDestroy();

	}

	/**
	 * floatView is null before init and after onDestroy, so this may only be called while the
	 * button exists.
	 */
	public static void setFcousable(boolean focusable) {
		floatView.setFocusable(focusable);
	}

	/**
	 * Created by initPopup and shared by every menu entry, which dismisses it before starting the
	 * menu activity.
	 */
	private static PopupWindow popup;
	static LinearLayout ll_root;
	static TextView tv_gamelist_left, tv_strategy_left, tv_fans_left, tv_personal_left;

	/**
	 * Inflates the menu layout, wires its four entries and wraps ll_root in a PopupWindow of w by
	 * h pixels.
	 */
	public static void initPopup(final Context context, View root, int w, int h) {
		View view = LayoutInflater.from(context).inflate(RHelper.getLayoutResIDByName(context, "p7725_sdk_layout_float_menu"), null);
		ll_root = (LinearLayout) view.findViewById(RHelper.getIdResIDByName(context, "ll_root"));
		tv_gamelist_left = (TextView) view.findViewById(RHelper.getIdResIDByName(context, "tv_gamelist_left"));
		tv_strategy_left = (TextView) view.findViewById(RHelper.getIdResIDByName(context, "tv_strategy_left"));
		tv_fans_left = (TextView) view.findViewById(RHelper.getIdResIDByName(context, "tv_fans_left"));
		tv_personal_left = (TextView) view.findViewById(RHelper.getIdResIDByName(context, "tv_personal_left"));
		// Each entry dismisses the popup, which runs the dismiss listener set in showPopup, then
		// opens FloatMenuMainActivity with TAB_INDEX 0 to 3 in that activity's tab order.
		tv_gamelist_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
				Intent it = new Intent(context, FloatMenuMainActivity.class);
				it.putExtra(FloatMenuMainActivity.TAB_INDEX, 0);
				context.startActivity(it);
			}
		});
		tv_strategy_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
				Intent it = new Intent(context, FloatMenuMainActivity.class);
				it.putExtra(FloatMenuMainActivity.TAB_INDEX, 1);
				context.startActivity(it);
			}
		});
		tv_fans_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
				Intent it = new Intent(context, FloatMenuMainActivity.class);
				it.putExtra(FloatMenuMainActivity.TAB_INDEX, 2);
				context.startActivity(it);
			}
		});
		tv_personal_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
				Intent it = new Intent(context, FloatMenuMainActivity.class);
				it.putExtra(FloatMenuMainActivity.TAB_INDEX, 3);
				context.startActivity(it);
			}
		});
		popup = new PopupWindow(ll_root, w, h);
		// A background together with outside-touchable and focusable lets a touch outside the
		// popup or the back key dismiss it.
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.setOutsideTouchable(true);
		popup.setFocusable(true);
	}

	/**
	 * On the left half of the screen the menu opens at root's width to the right, otherwise at
	 * minus its own width, with background and padding mirrored; on a 1080-wide screen a button at
	 * x = 0 opens rightward.
	 */
	public static void showPopup(View root, int x, int y) {
		// All four paddings, left and right included, scale by display height over Common.H.
		float padding_scale_l = 43 / Common.H;
		float padding_scale_t = 9 / Common.H;
		float padding_scale_r = 27 / Common.H;
		float padding_scale_b = 12 / Common.H;
		int paddingL = (int) (dm.heightPixels * padding_scale_l);
		int paddingT = (int) (dm.heightPixels * padding_scale_t);
		int paddingR = (int) (dm.heightPixels * padding_scale_r);
		int paddingB = (int) (dm.heightPixels * padding_scale_b);

		// Centres the popup vertically on root: a 100-pixel button and an 86-pixel popup give 7,
		// and a taller popup gives a negative offset.
		int popupY = (root.getHeight() - popup.getHeight()) / 2;
		if (x < screenWidth / 2) {
			popup.showAtLocation(root, Gravity.NO_GRAVITY, root.getWidth(), popupY);
			root.setBackgroundResource(RHelper.getDrawableResIDByName(context, "p7725_sdk_tools_bar_button_drag"));
			ll_root.setBackgroundResource(RHelper.getDrawableResIDByName(context, "p7725_sdk_tool_bar"));
			ll_root.setPadding(paddingL, paddingT, paddingR, paddingB);
		} else {
			popup.showAtLocation(root, Gravity.NO_GRAVITY, -popup.getWidth(), popupY);
			root.setBackgroundResource(RHelper.getDrawableResIDByName(context, "p7725_sdk_tools_bar_button_drag"));
			ll_root.setBackgroundResource(RHelper.getDrawableResIDByName(context, "p7725_sdk_tool_bar_left"));
			// Left and right padding are swapped to mirror the left-side case.
			ll_root.setPadding(paddingR, paddingT, paddingL, paddingB);
		}
		popup.update();
		// The listener is replaced on each show; on dismiss it restores the idle button image and
		// clears FloatView.count and FloatView.isExpand, undoing the true set below.
		popup.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				floatView.setBackgroundResource(RHelper.getDrawableResIDByName(context, "p7725_sdk_tools_bar_button_non"));
				FloatView.count = 0;
				FloatView.isExpand = false;
			}
		});
		FloatView.isExpand = true;
	}

}
