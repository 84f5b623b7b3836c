/*
 * Shows a web page inside a fragment: it inflates a layout looked up by name, finds a title, a
 * WebView and a loading panel, then loads the URL stored under the config key "fb_site". The
 * nested WebViewClient shows the loading panel while early pages start and hides it when a page
 * finishes. On a load error it swaps in a bundled error page.
 */
package com.solvemex.gamesdk.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.solvemex.gamesdk.manager.UserManager;
import com.solvemex.gamesdk.util.RHelper;
import com.solvemex.gamesdk.util.ScreenUtils;
import com.solvemex.gamesdk.view.TitleView;

public class FloatFunsFragment extends BaseFragment {
	private WebView _mWebView;
	TitleView mTitleView;
	LinearLayout mLoadingLinearLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		View view = inflater.inflate(RHelper.getLayoutResIDByName(mContext, "p7725_sdk_view_web"), container, false);
		// findView must run before initView, because initView reads the three fields that findView
		// assigns.
		findView(view);
		initView();
		return view;
	}

	private void findView(View view){
		mTitleView = (TitleView) view.findViewById(RHelper.getIdResIDByName(mContext, "webview_title"));
		_mWebView = (WebView) view.findViewById(RHelper.getIdResIDByName(mContext, "webview_content"));
		mLoadingLinearLayout = (LinearLayout) view.findViewById(RHelper.getIdResIDByName(mContext, "loading_root"));
	}

	private void initView(){
		mTitleView.mNameTextView.setText(RHelper.getStringResIDByName(mContext, "p7725_tab_funs"));
		_mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		_mWebView.setWebViewClient(new MyWebViewClient(mLoadingLinearLayout));
		ScreenUtils.setWebViewAttribute(_mWebView);

		UserManager mUserManager = new UserManager(mContext, null);
		String funsUrl = mUserManager.getConfByKey("fb_site");
		// An empty config value means no URL is loaded, so the WebView stays blank apart from its
		// title.
		if(!"".equals(funsUrl)){
			_mWebView.loadUrl(funsUrl);
		}
	}

	public class MyWebViewClient extends WebViewClient {
		/**
		 * Counts onPageStarted calls from 0, so the panel shows only for the first three starts
		 * (counts 0, 1 and 2). Later navigations and redirects load without it.
		 */
		int startTimes;
		LinearLayout loadingLinearLayout;

		public MyWebViewClient(LinearLayout loadingLinearLayout) {
			this.loadingLinearLayout = loadingLinearLayout;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loads the clicked link in this same WebView instead of handing it to another app.
			view.loadUrl(url);
			// 如果不需要其他对点击链接事件的处理返回true，否则返回false
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			if (startTimes <= 2) {
				loadingLinearLayout.setVisibility(View.VISIBLE);
			}
			startTimes++;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Runs on every finish, so it also hides the panel after the error page has loaded.
			loadingLinearLayout.setVisibility(View.GONE);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
									String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// The asset error page replaces the failed page; its own start also raises startTimes.
			view.loadUrl("file:///android_asset/html/error/error.html");
		}
	}

	public void onResume() {
		super.onResume();

	}

	public void onPause() {
		super.onPause();
	}

}
