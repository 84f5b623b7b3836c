/*
 * Inflates the title layout into this view and keeps its name text and previous button as public
 * fields for the hosting screen. The button starts GONE, so a screen has to set it VISIBLE to use
 * it; a click finishes the Activity only when getContext() is an Activity, and does nothing under
 * any other context, such as a wrapper around one.
 */
package com.solvemex.gamesdk.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvemex.gamesdk.util.RHelper;

/**
 * @ClassName: TitleView(标题栏)
 * The title bar used in the float menu layouts: a name in the middle and a previous button, hidden
 * until a screen makes it visible, that closes its Activity.
 */
public class TitleView extends RelativeLayout {
	public TextView mNameTextView;
	public Button mPreviousButton;

	public TitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Passing this as the root attaches the layout's views as children, which the findViewById
		// calls below depend on.
		inflate(context, RHelper.getLayoutResIDByName(context, "p7725_sdk_view_title"), this);
		mNameTextView = (TextView) findViewById(RHelper.getIdResIDByName(context, "title_view_name"));
		mPreviousButton = (Button) findViewById(RHelper.getIdResIDByName(context, "title_view_previous"));
		mPreviousButton.setVisibility(View.GONE);
		mPreviousButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getContext() instanceof Activity) {
					((Activity) getContext()).finish();
				}
			}
		});
	}
}
