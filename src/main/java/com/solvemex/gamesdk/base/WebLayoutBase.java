/*
 * A base activity that builds its whole screen in code. From top to bottom it holds a hidden seek
 * bar that ignores touches, a black header with a back button and a weighted title, and a WebView
 * overlaid by a spinner-and-text loading panel. The views are exposed as public fields, which are
 * non-null once onCreate has run. MyWebViewClient keeps every navigation inside the WebView, shows
 * the loading panel from page start to page finish, and loads a bundled asset page when a load
 * fails. The back key with WebView history is consumed instead of closing the activity.
 */
package com.solvemex.gamesdk.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solvemex.gamesdk.util.RHelper;

/**
 * @ClassName: WebLayoutBase
 */
public class WebLayoutBase extends Activity {
	/**
	 * Created in initView, so it is null before onCreate.
	 */
	public WebView webView;
	/**
	 * Added hidden, and nothing here makes it visible.
	 */
	public MySeerBar bar;
	/**
	 * The loading overlay, whose visibility MyWebViewClient switches on page start and finish.
	 */
	public LinearLayout linearLayout;


	public Button backButton;
	public TextView titleTextView;
	public RelativeLayout centreRelativeLayout;

	public LinearLayout headLinearLayout;
	public LinearLayout ll_root;
	

    /**
     * Initialised at construction with the activity itself as its context.
     */
    public Context context =this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Building the views here means every public view field is set once super.onCreate
		// returns.
		initView();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		ll_root = new LinearLayout(context);
		ll_root.setOrientation(LinearLayout.VERTICAL);
		ll_root.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));

		bar = new MySeerBar(context);
		bar.setVisibility(View.GONE);
		LinearLayout.LayoutParams barLayoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// A margin of one pixel above the bar.
		barLayoutParams.topMargin = 1;
		ll_root.addView(bar, barLayoutParams);

		headLinearLayout = new LinearLayout(context);
		headLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		headLinearLayout.setBackgroundColor(Color.BLACK);
		headLinearLayout.setVisibility(View.VISIBLE);
		headLinearLayout.setPadding(5, 5, 7, 5);

		LinearLayout.LayoutParams headParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		backButton = new Button(context);
		backButton.setBackgroundColor(Color.TRANSPARENT);
		backButton.setText(context.getString(RHelper.getStringResIDByName(context, "p7725_sdk_text_back")));
		backButton.setTextColor(Color.parseColor("#FFCF59"));
		backButton.getPaint().setFakeBoldText(true);
		backButton.setTextSize(14f);
		// Gives the button a fixed id, so it can be found with findViewById(1008).
		backButton.setId(1008);
		LinearLayout.LayoutParams backButtonParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		backButtonParams.gravity = Gravity.CENTER;
		headLinearLayout.addView(backButton, backButtonParams);

		titleTextView = new TextView(context);
		titleTextView.setText(context.getString(RHelper.getStringResIDByName(context, "p7725_sdk_text_store")));
		titleTextView.setTextColor(Color.parseColor("#5E3D20"));
		titleTextView.setTextSize(18f);
		titleTextView.setGravity(Gravity.CENTER);
		titleTextView.getPaint().setFakeBoldText(true);
		// Zero width plus weight 1 lets the title fill the space left beside the back button.
		LinearLayout.LayoutParams titleTextParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		titleTextParams.weight = 1;
		titleTextParams.gravity = Gravity.CENTER;
		headLinearLayout.addView(titleTextView, titleTextParams);

		ll_root.addView(headLinearLayout, headParams);

		centreRelativeLayout = new RelativeLayout(context);
		centreRelativeLayout.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams centreRelativeLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

		webView = new WebView(context);
		LinearLayout.LayoutParams webViewLayoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// The WebView is added first, so the overlay added later draws on top of it.
		centreRelativeLayout.addView(webView, webViewLayoutParams);

		linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setGravity(Gravity.CENTER);
		linearLayout.setVisibility(View.GONE);
		LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		linearLayoutParams.gravity = Gravity.CENTER;
		linearLayout.setVisibility(View.GONE);
		centreRelativeLayout.addView(linearLayout, linearLayoutParams);

		// This local name hides the field bar. The spinner is a separate view from the seek bar.
		ProgressBar bar = new ProgressBar(context);
		LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		linearLayout.addView(bar, barParams);

		TextView textView = new TextView(context);
		textView.setText(context.getString(RHelper.getStringResIDByName(context, "p7725_sdk_text_loading")));
		textView.setTextColor(Color.BLACK);
		textView.setTextSize(15f);
		LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		linearLayout.addView(textView, textViewParams);

		ll_root.addView(centreRelativeLayout, centreRelativeLayoutParams);

		// The WebView is configured after the content view is set.
		setContentView(ll_root);

		webView.setWebViewClient(new MyWebViewClient());
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

		WebSettings setting = webView.getSettings();
		// LOAD_NO_CACHE makes every page load from the network, not from the WebView cache.
		setting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		setting.setJavaScriptEnabled(true);
		// Overview mode zooms pages out so their content fits the view width.
		setting.setLoadWithOverviewMode(true);
	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL here and returning true keeps links inside this WebView instead of
			// handing them to another app.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Shown at every page start, including redirects and the error page, and hidden again
			// in onPageFinished.
			linearLayout.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			linearLayout.setVisibility(View.GONE);
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// The asset page goes through onPageStarted and onPageFinished too, so the overlay
			// clears once it loads.
			view.loadUrl("file:///android_asset/html/error/error.html");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Applies only when the WebView reports history. Otherwise the key falls to the default
		// handling, which for back finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			while (webView.canGoBack()) {
				webView.goBack();
			}

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// Seek bar that ignores touch input
	public class MySeerBar extends SeekBar {
		public MySeerBar(Context context) {
			super(context);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Returning false declines every touch, so the bar's value can change only from code.
			return false;
		}
	}
}
