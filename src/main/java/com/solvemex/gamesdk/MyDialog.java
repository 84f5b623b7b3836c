/*
 * A themed dialog that inflates a layout found by resource name, sizes its root box, message text
 * and OK button as fractions of the screen using design dimensions held in Common, and dismisses
 * itself when OK is tapped. Only the two-argument constructor builds the view, and it must run
 * setupView before addListener, because addListener uses the button that setupView looks up.
 */
package com.solvemex.gamesdk;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvemex.gamesdk.common.Common;
import com.solvemex.gamesdk.util.RHelper;

public class MyDialog extends Dialog implements android.view.View.OnClickListener{
	Context context;
	public TextView tv_mydialog_message;
	public Button btn_mydialog_ok;
	/**
	 * Stores the context only; no content view is set and the public view fields stay null.
	 */
	public MyDialog(Context context) {
		super(context);
		this.context=context;
	}
	
	public MyDialog(Context context, int theme) { 
        super(context, theme);  
        this.context=context;  
        setupView();
        addListener();
    }

	void setupView(){
		setContentView(RHelper.getLayoutResIDByName(context, "p7725_sdk_dialog"));
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		float w_scale, h_scale;
		// Dialog size is the design dialog size over the design screen size, applied to the real
		// screen: for example 600 of 720 design units on a 1080-pixel-wide screen gives 900 px.
		w_scale = Common.W_dialog / Common.W;
		h_scale = Common.H_dialog / Common.H;
		RelativeLayout rl_diaog_root = (RelativeLayout) findViewById(RHelper.getIdResIDByName(context, "rl_diaog_root"));
		FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) rl_diaog_root.getLayoutParams();
		params.width = (int) (dm.widthPixels * w_scale);
		params.height = (int) (dm.heightPixels * h_scale);
		int rl_dialog_root_h=params.height;
		//message
		tv_mydialog_message=(TextView) findViewById(RHelper.getIdResIDByName(context, "tv_mydialog_message"));
		android.widget.RelativeLayout.LayoutParams  params2 = (android.widget.RelativeLayout.LayoutParams) tv_mydialog_message.getLayoutParams();
		params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params2.height=RelativeLayout.LayoutParams.WRAP_CONTENT;
		params2.width=RelativeLayout.LayoutParams.WRAP_CONTENT;
		// Top margin keeps its design proportion inside the dialog: if H_dialog were 350 and the
		// root came out 700 px tall, 35 / 350 * 700 gives 70 px.
		params2.topMargin = (int) (35 / Common.H_dialog * rl_dialog_root_h);
		resetTextSize(dm,tv_mydialog_message,28.76f);
		//OK
		btn_mydialog_ok=(Button) findViewById(RHelper.getIdResIDByName(context, "btn_mydialog_ok"));
		// Button size is scaled against the whole screen, while its 138-unit top margin is scaled
		// against the dialog height saved above.
		reset(dm, btn_mydialog_ok, 186, 50, 138, Common.H_dialog, rl_dialog_root_h);
		resetTextSize(dm,btn_mydialog_ok,28.76f);
	}
	
	private void reset(DisplayMetrics dm, View view, int original_w,
			int original_h, int topMargin, float root_th, int root_h) {
		float scale_w, scale_h;
		scale_w = original_w / Common.W;
		scale_h = original_h / Common.H;
		android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) view.getLayoutParams();
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.width = (int) (dm.widthPixels * scale_w);
		params.height = (int) (dm.heightPixels * scale_h);
		params.topMargin = (int) (topMargin / root_th * root_h);
	}

	private void resetTextSize(DisplayMetrics dm, TextView view, float original_size) {
		float fact, scale;
		// Font size follows screen width: 28.76 / W of widthPixels gives a pixel size, converted
		// by Common.px2sp because setTextSize(float) takes sp.
		scale = original_size / Common.W;
		fact = scale * dm.widthPixels;
		view.setTextSize(Common.px2sp(context, fact));
	}

	
	void addListener(){
		btn_mydialog_ok.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId()==RHelper.getIdResIDByName(context, "btn_mydialog_ok")){
			MyDialog.this.dismiss();
		}
	}
	
	
}
