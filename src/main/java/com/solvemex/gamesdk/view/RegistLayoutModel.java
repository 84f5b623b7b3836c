/*
 * Sizes and places the register form's views in one pass in the constructor. The form's own size
 * is the screen size times its share of the design size. Each child then takes its width and
 * height from the screen the same way, while its margins are shares of the form's scaled size, so
 * children keep their design places inside the form. Text sizes scale with screen width and are
 * converted to sp. Nothing is recalculated later, so a new screen size needs a new instance.
 */
package com.solvemex.gamesdk.view;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.solvemex.gamesdk.LoginActivity;
import com.solvemex.gamesdk.common.Common;
import com.solvemex.gamesdk.util.RHelper;

/**
 * @ClassName: RegistLayoutModel(注册表单)
 * Finds the register form's views inside root and sizes them from the 550 x 460 design
 * (Common.W_register, Common.H_register) the way LoginActivity sizes its find and change forms.
 * Common.W and Common.H must already follow the orientation.
 */
public class RegistLayoutModel {
	/**
	 * Each field holds the view found by the id of the same name and is set once in the
	 * constructor.
	 */
	public TextView tv_register_title;
	public EditText et_register_input_username;
	public EditText et_register_input_pass;
	public EditText et_register_input_passok;
	public EditText et_register_input_email;
	public Button btn_register;
	public Button btn_register_back;

	Context context;

	public RegistLayoutModel(Context context, RelativeLayout root, DisplayMetrics dm) {
		this.context = context;

		// The cast needs root to sit in a RelativeLayout parent; any other parent type throws
		// ClassCastException here.
		LayoutParams params = (LayoutParams) root.getLayoutParams();
		params.width = (int) (dm.widthPixels * (Common.W_register / Common.W));
		params.height = (int) (dm.heightPixels * (Common.H_register / Common.H));
		// The scaled form size read back from the params is what every child margin below is
		// measured against.
		int root_w = params.width;
		int root_h = params.height;

		tv_register_title = (TextView) root.findViewById(RHelper.getIdResIDByName(context, "tv_register_title"));
		// Only the centring rule and the top margin of 32 design units survive from this call,
		// because the size it sets is replaced just below.
		reset(dm, tv_register_title, 138, 35, 32, root_h);
		resetTextSize(dm, tv_register_title, LoginActivity.title_textsize);
		// Wrap_content replaces the scaled size, so the title sizes itself to its text.
		tv_register_title.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
		tv_register_title.getLayoutParams().height = LayoutParams.WRAP_CONTENT;

		et_register_input_username = (EditText) root.findViewById(RHelper.getIdResIDByName(context, "et_register_input_username"));
		// The four inputs share one design size and are centred at design tops 90, 160, 230 and
		// 300, 70 units apart.
		reset(dm, et_register_input_username, LoginActivity.input_w, LoginActivity.input_h, 90, root_h);
		resetTextSize(dm, et_register_input_username, LoginActivity.input_textsize);

		et_register_input_pass = (EditText) root.findViewById(RHelper.getIdResIDByName(context, "et_register_input_pass"));
		reset(dm, et_register_input_pass, LoginActivity.input_w, LoginActivity.input_h, 160, root_h);
		resetTextSize(dm, et_register_input_pass, LoginActivity.input_textsize);

		et_register_input_passok = (EditText) root.findViewById(RHelper.getIdResIDByName(context, "et_register_input_passok"));
		reset(dm, et_register_input_passok, LoginActivity.input_w, LoginActivity.input_h, 230, root_h);
		resetTextSize(dm, et_register_input_passok, LoginActivity.input_textsize);

		et_register_input_email = (EditText) root.findViewById(RHelper.getIdResIDByName(context, "et_register_input_email"));
		reset(dm, et_register_input_email, LoginActivity.input_w, LoginActivity.input_h, 300, root_h);
		resetTextSize(dm, et_register_input_email, LoginActivity.input_textsize);

		btn_register = (Button) root.findViewById(RHelper.getIdResIDByName(context, "btn_register"));
		// The two buttons share one row at design top 388, with left edges at 74 and 284 in the
		// form's design width.
		reset(dm, btn_register, 186, 50, root_w, root_h, 74, 388);
		resetTextSize(dm, btn_register, LoginActivity.button_textsize);

		btn_register_back = (Button) root.findViewById(RHelper.getIdResIDByName(context, "btn_register_back"));
		reset(dm, btn_register_back, 186, 50, root_w, root_h, 284, 388);
		resetTextSize(dm, btn_register_back, LoginActivity.button_textsize);
	}

	// Scales the view from design size to screen size and centres it with a scaled top margin
	private void reset(DisplayMetrics dm, View view, float original_w, float original_h, int topMargin, int root_h) {
		// The cast requires the view's parent to be a RelativeLayout; addRule would have no
		// meaning otherwise.
		LayoutParams params = (LayoutParams) view.getLayoutParams();
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// original_w is a float, so this is float division; a view half the design width gets half
		// the screen width, e.g. 540 px on a 1080 px screen.
		params.width = (int) (dm.widthPixels * (original_w / Common.W));
		params.height = (int) (dm.heightPixels * (original_h / Common.H));
		// The top margin is a share of the form's scaled height, not of the screen's, so it
		// follows the form when the form shrinks.
		params.topMargin = (int) (topMargin / Common.H_register * root_h);
	}

	// Scales the view and places it at its design position in the form
	private void reset(DisplayMetrics dm, View view, float original_w, float original_h, int root_w, int root_h, int view_l, int view_t) {
		LayoutParams params = (LayoutParams) view.getLayoutParams();
		params.width = (int) (dm.widthPixels * (original_w / Common.W));
		params.height = (int) (dm.heightPixels * (original_h / Common.H));
		// Left and top offsets are shares of the form's scaled width and height, and the right and
		// bottom margins are set to zero.
		params.setMargins((int) (view_l / Common.W_register * root_w), (int) (view_t / Common.H_register * root_h), 0, 0);
	}

	private void resetTextSize(DisplayMetrics dm, TextView view, float original_size) {
		// Text size is the view's share of the design width applied to the screen width, e.g. a
		// size 1/20 of Common.W on a 1080 px screen gives 54 px, which px2sp converts because
		// setTextSize takes sp.
		float fact = original_size / Common.W * dm.widthPixels;
		view.setTextSize(Common.px2sp(context, fact));
	}
}
