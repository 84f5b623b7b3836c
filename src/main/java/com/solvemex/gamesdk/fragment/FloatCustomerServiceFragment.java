/*
 * Opens the customer-service web page for the current user inside a WebView. initView checks that
 * the user has a server id and a role name and sets up the WebView's clients and JavaScript
 * bridge. showWeb then builds a signed redirect URL from device data and user parameters and loads
 * it. MyWebChromeClient answers page dialogs with native AlertDialogs and launches a file chooser,
 * whose result comes back through onActivityResult to the stored upload callback. MyWebViewClient
 * toggles the loading view and swaps in a bundled error page when loading fails.
 */
package com.solvemex.gamesdk.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.solvemex.gamesdk.UserDeclare;
import com.solvemex.gamesdk.manager.UserManager;
import com.solvemex.gamesdk.util.Print;
import com.solvemex.gamesdk.util.RHelper;
import com.solvemex.gamesdk.util.RealFilePath;
import com.solvemex.gamesdk.util.ScreenUtils;
import com.solvemex.gamesdk.util.SignUtils;
import com.solvemex.gamesdk.util.Toasts;
import com.solvemex.gamesdk.util.WebUtil;
import com.solvemex.gamesdk.view.TitleView;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

/**
 * 游戏客服
 */
@SuppressLint({ "JavascriptInterface", "HandlerLeak" })
public class FloatCustomerServiceFragment extends BaseFragment {
	TitleView mTitleView;
	LinearLayout mLoadingLinearLayout;
	
	private WebView _mWebView;
	private ValueCallback<Uri> mUploadMessage;// 网页选择文件的回调
	private static final int FILECHOOSER_RESULTCODE = 1;// 文件选择的请求码
	
	// Holds the last dialog shown so that onDestroy can dismiss it.
	AlertDialog alertDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(RHelper.getLayoutResIDByName(mContext, "p7725_sdk_view_web"),container,false);
		
		findView(view);
		initView();
		
		return view;
	}
	
	private void findView(View view) {
		mTitleView  = (TitleView) view.findViewById(RHelper.getIdResIDByName(mContext, "webview_title"));
		mLoadingLinearLayout  = (LinearLayout) view.findViewById(RHelper.getIdResIDByName(mContext, "loading_root"));
		_mWebView = (WebView) view.findViewById(RHelper.getIdResIDByName(mContext, "webview_content"));
	}
	
	private void initView() {
		mTitleView.setVisibility(View.GONE);
		
		ArrayList<String> list = new ArrayList<String>();
		String serverid = UserDeclare.getUser(mContext).getServerid();
		String role = UserDeclare.getUser(mContext).getRolename();
		
		// A missing server id or role stops setup with a toast, leaving the WebView unconfigured
		// and empty.
		if(serverid == null || serverid.equals("")) {
			Toasts.makeText(mContext, mContext.getString(RHelper.getStringResIDByName(mContext, "p7725_sdk_text_no_serverid")));
			return;
		}
		if(role == null || role.equals("")) {
			Toasts.makeText(mContext, mContext.getString(RHelper.getStringResIDByName(mContext, "p7725_sdk_text_no_roleid")));
			return;
		}
		
		// Order matters: showWeb reads index 0 as the server name and index 1 as the role.
		list.add(serverid);
		list.add(role);
		
		ScreenUtils.setWebViewAttribute(_mWebView);// 设置客服页面的参数
		_mWebView.setScrollBarStyle(android.view.View.SCROLLBARS_INSIDE_OVERLAY);
		// 页面开始加载时显示加载提示，加载完成后隐藏；加载出错时显示本地错误页面
		_mWebView.setWebViewClient(new MyWebViewClient(mLoadingLinearLayout));
		// 添加侦听自定义页面内的js方法
		_mWebView.addJavascriptInterface(new JsInterface(), "android");
		// 处理网页的文件选择及js对话框
		_mWebView.setWebChromeClient(new MyWebChromeClient());
		showWeb(_mWebView, list);
	}
	
	/**
	 * 客服页面
	 */
	public void showWeb(WebView webView, ArrayList<String> list) {
		// Any failure while building or loading the URL is only printed, and the page then stays
		// blank.
		try {
			WebUtil webUtil = new WebUtil();
			Properties prop = webUtil.getProperties(mContext);
			// 跳转页面的URL前缀
			String head_url = prop.getProperty("deposit_head_url");
			String game = getString(RHelper.getStringResIDByName(mContext, "com_7725_sdkProtocolGame"));
			String phoneType = WebUtil.getPhoneType();
			String phoneId = WebUtil.getPhoneId(mContext);
			String systemNum = WebUtil.getSystemNum();
			// Device parameters attached to the customer page URL in both branches.
			HashMap<String, Object> map = new HashMap<>();
			map.put("game", game);
			map.put("phone_type", phoneType);
			map.put("phone_sys", systemNum);
			map.put("phone_key", phoneId);
			String url = prop.getProperty("customer_url");
			url = webUtil.connectUrl(url, map);
			// initView always passes a list, so this branch serves only other callers of showWeb.
			if (list == null) {
				webView.loadUrl(url);
			} else {
				// 获取网络时间，如果获取到时间不为0则使用刚才获取的到的时间差相加计算时间戳
				long apiTime = WebUtil.getAPISystemTime(mContext);
				long timestamp = System.currentTimeMillis() / 1000;
				if (apiTime != 0)
					timestamp = apiTime - timestamp + timestamp;
				map = new HashMap<String, Object>();
				UserManager userManager = new UserManager(mContext, null);
				HashMap<String, Object> userParams = userManager.getUserParams();
				map.clear();
				// uid is filled from the nickname entry of the user params.
				map.put("servername", list.get(0));
				map.put("uid", userParams.get("nickname"));
				map.put("username", userParams.get("username"));// 用户名
				map.put("role", list.get(1));
				String hasUserDataUrl = webUtil.connectUrl(url, map);
				// Encoded so that the whole user URL, including its own query, travels as a single
				// redirect_url value.
				String hasUserDataUrl_encode = URLEncoder.encode(hasUserDataUrl, "UTF-8");
				map.clear();
				// From here the map starts from the common parameters instead of the earlier
				// device and user entries.
				map = UserManager.addCommon(mContext);
				map.put("username", userParams.get("username"));// 用户名
				map.put("timestamp", userParams.get("timestamp"));
				map.put("accesstoken", userParams.get("accesstoken"));
				map.put("redirect_url", hasUserDataUrl_encode);
				// The sign is computed before the sign key is added, so it covers every other
				// entry, redirect_url included.
				String sign = SignUtils.getSign(mContext, map);
				map.put("sign", sign);
				String realUrl = webUtil.connectUrl(head_url, map);
				Print.out("客服URL：\n" + head_url);
				_mWebView.loadUrl(realUrl);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	// The openFileChooser overloads carry no @Override because WebChromeClient does not declare
	// them publicly; older WebView releases call them by signature. Each one stores the callback
	// and starts a chooser with request code 1.
	class MyWebChromeClient extends WebChromeClient {
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			mUploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			startActivityForResult(Intent.createChooser(i, "File Chooser"),
					FILECHOOSER_RESULTCODE);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType) {
			mUploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			// This overload does not read acceptType and asks for any type, while the other two
			// ask for images.
			i.setType("*/*");
			startActivityForResult(Intent.createChooser(i, "File Browser"),
					FILECHOOSER_RESULTCODE);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType, String capture) {
			mUploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			startActivityForResult(Intent.createChooser(i, "File Chooser"),
					FILECHOOSER_RESULTCODE);

		}

		/**
		 * 支持在alert中使用确认框
		 */
		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				final JsResult result) {
			// Returning true makes the page wait on this dialog. setCancelable(false) leaves the
			// two buttons as the only way out, so the JsResult always gets either confirm or
			// cancel.
			alertDialog = new AlertDialog.Builder(mContext).setMessage(message)
					.setPositiveButton(mContext.getString(RHelper.getStringResIDByName(mContext, "p7725_sdk_text_sure")),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,int which) {
											dialog.dismiss();
											result.confirm();
										}
									})
					.setNegativeButton(mContext.getString(RHelper.getStringResIDByName(mContext, "p7725_sdk_text_cancel")),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,int which) {
											dialog.dismiss();
											result.cancel();
										}
									}).create();
			alertDialog.setCancelable(false);
			alertDialog.show();
			return true;
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			
			// Works like the confirm dialog but has only the positive button, which confirms.
			alertDialog = new AlertDialog.Builder(mContext).setMessage(message)
					.setPositiveButton(mContext.getString(RHelper.getStringResIDByName(mContext, "p7725_sdk_text_sure")),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,int which) {
											dialog.dismiss();
											result.confirm();
										}
									}).create();
			alertDialog.setCancelable(false);
			alertDialog.show();
			return true;
		}

	}
	
	public class JsInterface {
		JsInterface() {}

		/**
		 * closeButton can be called from page JavaScript only because of this annotation; it
		 * finishes the host activity.
		 */
		@JavascriptInterface
		public void closeButton() {
			((Activity) mContext).finish();
		}
	}
	
	public class MyWebViewClient extends WebViewClient {
		LinearLayout loadingLinearLayout;
		

		public MyWebViewClient(LinearLayout loadingLinearLayout) {
			this.loadingLinearLayout = loadingLinearLayout;
		}

		/**
		 * Every navigation loads in this same WebView instead of leaving for another app.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			loadingLinearLayout.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			loadingLinearLayout.setVisibility(View.GONE);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {

			super.onReceivedError(view, errorCode, description, failingUrl);
			// After any load error, the view is pointed at an error page bundled in the app's
			// assets.
			view.loadUrl("file:///android_asset/html/error/error.html");
		}

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// super runs first, so BaseFragment's DETAIL_RESULT_CODE handling applies before the
		// chooser check.
		super.onActivityResult(requestCode, resultCode, intent);
		// Only the file chooser's result is taken; the activity passes on the code as the support
		// library sent it, with the fragment's index above the low 16 bits.
		if ((requestCode & 0xffff) != FILECHOOSER_RESULTCODE) return;
		// The file callback must be answered exactly once and then cleared; a null intent (no file
		// picked) or a picked item with no file path still answers it with null.
		if (null != intent) {
			// The picked content URI is resolved to a file path, and the callback receives a file
			// URI built from it.
			String absolutePath = RealFilePath.getImageAbsolutePath(
					getActivity(), intent.getData());
			Uri result = absolutePath == null ? null : Uri.fromFile(new File(absolutePath));
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;
		} else {
			mUploadMessage.onReceiveValue(null);
			mUploadMessage = null;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismissed here so the dialog does not outlive the fragment's window.
		if(alertDialog != null) {
			alertDialog.dismiss();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

}
