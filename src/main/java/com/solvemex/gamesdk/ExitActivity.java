/*
 * Shows an exit dialog with a promotional image that may open a link, a cancel button and an exit
 * button, all scaled from a reference design onto the current screen. init reads the image address
 * and the link from the "cof" preferences, so it must run before setupView. setupView loads the
 * layout, resizes each child through reset and wires the clicks. Exiting finishes the activity,
 * ends the game through OtherManager and then notifies the listener that exit stored in a static
 * field.
 */
package com.solvemex.gamesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvemex.gamesdk.common.Common;
import com.solvemex.gamesdk.manager.OtherManager;
import com.solvemex.gamesdk.util.ImageLoader;
import com.solvemex.gamesdk.util.RHelper;

public class ExitActivity extends Activity{
	
	RelativeLayout rl_root;
	RelativeLayout rl_exit;
	
	Context context;
	
	/**
	 * Static so that the listener passed to exit reaches the activity it launches; each call to
	 * exit replaces the previous listener.
	 */
	static IExitEventsListener callback;
	
	ImageLoader imageLoader;
	
	String image_url;
	String android_link;
	
	private void init() {
		context = this;
		imageLoader = new ImageLoader(context);
		
		SharedPreferences sp = getSharedPreferences("cof", Context.MODE_PRIVATE);
		
		// Missing keys become empty strings; an empty link makes a tap on the image do nothing.
		image_url = sp.getString("image", "");
		android_link = sp.getString("android_link", "");
	}

	private void setupView() {
		setContentView(RHelper.getLayoutResIDByName(context, "p7725_sdk_activity_exit"));
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Common.W and Common.H serve as the reference screen size, 720 wide in portrait and 1280
		// wide in landscape. When they don't match the current orientation they are swapped: W 720
		// and H 1280 in landscape become W 1280 and H 720.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (Common.W != 720) {
				float temp = Common.W;
				Common.W = Common.H;
				Common.H = temp;
			}
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (Common.W != 1280) {
				float temp = Common.W;
				Common.W = Common.H;
				Common.H = temp;
			}
		}
		// Each scale is a reference length divided by the reference screen size, then multiplied
		// below by the real pixel size; the operands are floats, so the fraction is kept.
		float rl_root_w_scale = Common.W_exit/Common.W;
		float rl_root_h_scale = Common.H_exit/Common.H;
		rl_root = (RelativeLayout) findViewById(RHelper.getIdResIDByName(context, "rl_root"));
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl_root.getLayoutParams();
        params.width = (int) (dm.widthPixels * rl_root_w_scale);
        params.height = (int) (dm.heightPixels * rl_root_h_scale);
        
        rl_exit = (RelativeLayout) findViewById(RHelper.getIdResIDByName(context, "rl_exit"));
        float rl_exit_w_scale = Common.W_exit/Common.W;
		// The inner box uses a fixed reference height of 360 instead of H_exit.
		float rl_exit_h_scale = 360/Common.H;
		params = (RelativeLayout.LayoutParams) rl_exit.getLayoutParams();
        params.width = (int) (dm.widthPixels * rl_exit_w_scale);
        params.height = (int) (dm.heightPixels * rl_exit_h_scale);
        
        // Child margins are scaled against these pixel sizes of the inner box.
        int rl_exit_w = params.width;
        int rl_exit_h = params.height;
        
        Button btn_cancel = (Button) findViewById(RHelper.getIdResIDByName(context, "btn_cancel"));
        reset(dm, btn_cancel, 44, 44, rl_exit_w, rl_exit_h, 554, 9, Common.W_exit, Common.H_exit);
        
        btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
        ImageView iv_title = (ImageView) findViewById(RHelper.getIdResIDByName(context, "iv_title"));
        reset(dm, iv_title, 360, 32, rl_exit_w, rl_exit_h, 56, 36, Common.W_exit, Common.H_exit);
       
        ImageView iv_content = (ImageView) findViewById(RHelper.getIdResIDByName(context, "iv_content"));
        this.reset(dm, iv_content, 590, 290, 70, Common.H_exit, rl_exit_h);
        imageLoader.DisplayImage(image_url, iv_content);
        iv_content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (android_link != null && !"".equals(android_link)) {
					Uri content_url = Uri.parse(android_link);
			        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
			        browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
			        browserIntent.setData(content_url);
			        startActivity(browserIntent);
				}
			}
		});
        
        Button btn_exit = (Button) findViewById(RHelper.getIdResIDByName(context, "btn_exit"));
        reset(dm, btn_exit, 610, 70, 8, Common.H_exit, rl_exit_h);
        btn_exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Order: the activity finishes, the game exits through OtherManager, then the
				// stored listener, if there is one, is notified.
				finish();
				OtherManager.exitGameNormal(context);
				if (callback != null) {
					callback.onExitEventDispatch();
				}
			}
		});
        
        dm = null;
	}
	
	/**
	 * Sizes the view the same way as the box, then places it by its reference offset inside a
	 * reference box of root_lw by root_th, scaled onto the real box of root_w by root_h. For
	 * example, an offset of 9 in a box 18 tall, placed in a box 100 pixels tall, gives a top
	 * margin of 50 pixels.
	 */
	private void reset(DisplayMetrics dm, View view, float original_w, float original_h, int root_w, int root_h, int view_l, int view_t, float root_lw, float root_th) {
		float scale_w = original_w/Common.W;
		float scale_h = original_h/Common.H;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.width = (int) (dm.widthPixels * scale_w);
        params.height = (int) (dm.heightPixels * scale_h);
        params.setMargins((int)(view_l/root_lw*root_w), (int)(view_t/root_th*root_h), 0, 0);
    }
	
	/**
	 * Centers the view horizontally and scales only its top margin, by root_h over root_th.
	 */
	private void reset(DisplayMetrics dm, View view, int original_w, int original_h, int topMargin, float root_th, int root_h) {
		float scale_w = original_w/Common.W;
		float scale_h = original_h/Common.H;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
	    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.width = (int) (dm.widthPixels * scale_w);
        params.height = (int) (dm.heightPixels * scale_h);
        params.topMargin = (int) (topMargin/root_th*root_h);
	}
	
	/**
	 * Scales a reference text size by the real screen width and converts the pixel result to sp
	 * for setTextSize.
	 */
	private void resetTextSize(DisplayMetrics dm, TextView view, float original_size) {
		float scale = original_size/Common.W;
		float fact = scale*dm.widthPixels;
		view.setTextSize(Common.px2sp(context, fact));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.init();
		this.setupView();
	}
	
	public static void exit(Context context, IExitEventsListener exitCallback) {
		callback = exitCallback;
		Intent intent = new Intent(context, ExitActivity.class);
		context.startActivity(intent);
	}
	
}
