/*
 * Shows one of three web pages in the WebView supplied by WebLayoutBase: the terms page, the
 * privacy page, or an arbitrary URL. The static launchers put a page type into the Intent, and for
 * arbitrary pages the URL as well. onCreate reads them back, then showWeb sets the title and loads
 * the page. The terms and privacy addresses come from the properties returned by WebUtil, while
 * the arbitrary URL comes only from the Intent.
 */
package com.solvemex.gamesdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.solvemex.gamesdk.base.WebLayoutBase;
import com.solvemex.gamesdk.util.CheckNetUtils;
import com.solvemex.gamesdk.util.Print;
import com.solvemex.gamesdk.util.RHelper;
import com.solvemex.gamesdk.util.WebUtil;

import java.util.Properties;

@SuppressLint({ "JavascriptInterface", "HandlerLeak" })
public class ClauseActivity extends WebLayoutBase{
	private static final String TAG = "ClauseActivity";
	
	private static final String WEB_TYPE = "web_type";
	
	public static final String CLAUSE_URL = "clause_url";
	public static final String PRIVACY_URL = "privacy_url";
	
	/**
	 *  网页类型的常量
	 */
	private static final int WEB_TYPE_CLAUSE = 1;
	private static final int WEB_TYPE_PRIVACY = 2;
	private static final int WEB_TYPE_URL = 3;
	
	WebUtil webUtil;
	
	/**
	 *  用于接收网页类型
	 */
	private int webType = WEB_TYPE_CLAUSE;
	
	String url;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A missing or unrecognized extra falls back to the terms page.
		webType = getIntent().getIntExtra(WEB_TYPE, WEB_TYPE_CLAUSE);
		
		// 用于网络链接显示
		if(webType == WEB_TYPE_URL) {
			// Read only for WEB_TYPE_URL; for the other two types showWeb replaces url with a
			// value from the properties.
			url = getIntent().getStringExtra("url");
		}
		
		checkNet();
		showWeb();
	}
	
	/**
	 *		检测网络
	 */
	private void checkNet() {
		if(!CheckNetUtils.isNetworkConnected(context)){
			webView.loadUrl("file:///android_asset/html/error/error.html"); 
			return;
		}
	}

	/**
	 *		显示网页相关条款
	 */
	void showWeb() {
		try {
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Back walks the WebView history first and closes the activity only when there
					// is nothing left to go back to.
					if(webView.canGoBack()) {
						webView.goBack();
					}else {
						ClauseActivity.this.finish();
					}
				}
			});

			webUtil = new WebUtil();
			
			Properties prop = webUtil.getProperties(context);

			switch (webType) {
				case WEB_TYPE_CLAUSE:					// 用户条款
					titleTextView.setText(context.getString(RHelper.getStringResIDByName(context, "p7725_sdk_clause_title")));
					url = prop.getProperty(CLAUSE_URL); break;
				case WEB_TYPE_PRIVACY:					// 用户隐私
					titleTextView.setText(context.getString(RHelper.getStringResIDByName(context, "p7725_sdk_privacy_title")));
					url = prop.getProperty(PRIVACY_URL); break;
				// Reached for WEB_TYPE_URL and any unrecognized type; url stays as onCreate set
				// it, which is filled only for WEB_TYPE_URL.
				default:
					titleTextView.setText(context.getString(RHelper.getStringResIDByName(context, "p7725_sdk_browser_title"))); break;
			}

			webView.loadUrl(url);
		} catch (Exception e) {
			Print.log(Log.WARN, TAG, "讀取配置錯誤");
			e.printStackTrace();
		}
	}
	
	public static void showClause(Activity context) {
		Intent intent = new Intent(context, ClauseActivity.class);
		intent.putExtra(WEB_TYPE, WEB_TYPE_CLAUSE);
		context.startActivity(intent);
	}
	
	public static void showPrivacy(Activity context) {
		Intent intent = new Intent(context, ClauseActivity.class);
		intent.putExtra(WEB_TYPE, WEB_TYPE_PRIVACY);
		context.startActivity(intent);
	}
	
	public static void showUrl(Context context, String url) {
		Intent intent = new Intent(context, ClauseActivity.class);
		intent.putExtra(WEB_TYPE, WEB_TYPE_URL);
		intent.putExtra("url", url);
		context.startActivity(intent);
	}
	
}
