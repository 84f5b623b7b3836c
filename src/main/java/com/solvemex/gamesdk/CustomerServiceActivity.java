/*
 * Opens a customer-service web page in the WebLayoutBase WebView, with the header bar hidden.
 * showWeb builds the page address from the properties file plus game and device parameters, and
 * loads it at once when the server and role extras are absent. Otherwise a worker thread adds user
 * details, wraps the address as a signed redirect inside the head URL, and hands the final address
 * to handler, which loads it on the main thread. MyWebChromeClient turns page file inputs into a
 * content chooser answered in onActivityResult, and shows page alert and confirm calls as native
 * dialogs.
 */
package com.solvemex.gamesdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.solvemex.gamesdk.base.WebLayoutBase;
import com.solvemex.gamesdk.manager.UserManager;
import com.solvemex.gamesdk.util.CheckNetUtils;
import com.solvemex.gamesdk.util.Print;
import com.solvemex.gamesdk.util.RHelper;
import com.solvemex.gamesdk.util.RealFilePath;
import com.solvemex.gamesdk.util.SignUtils;
import com.solvemex.gamesdk.util.Toasts;
import com.solvemex.gamesdk.util.WebUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

@SuppressLint({ "JavascriptInterface", "HandlerLeak" })
public class CustomerServiceActivity extends WebLayoutBase {
	
	public final static String URL = "customer_url";
	public final static String HEAD_URL = "deposit_head_url";
	public final static String REDIRECT_URL = "redirect_url";
	
	public final static String PARAMS = "params";
	
	private static final String TAG = "CustomerServiceActivity";
	
	WebUtil webUtil;
	
	/**
	 *  保存时间戳
	 */
	long timestamp;
	
	/**
	 *  用于拼接请求链接的参数
	 */
	HashMap<String, Object> map;
	
	/**
	 *  用于接收游戏SDK传送进来的参数
	 */
	ArrayList<String> list;
	
	String url;
	String head_url;
	
	String token;	// 密钥
	String game;	// 游戏id
	
    /**
	 *  标记文件回调 
	 */
    private ValueCallback<Uri> mUploadMessage;
    
    private static final int FILECHOOSER_RESULTCODE = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 检测网络
		checkNet();
		
		// 显示客服页面
		showWeb();
		
		// The header from the base layout is hidden; the page itself can close the activity
		// through JsInterface.closeButton.
		headLinearLayout.setVisibility(View.GONE);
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
	 *  加载拼接好的客服链接
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// msg.obj must be a String; the worker in showWeb posts the finished address here
			// because WebView calls belong on the main thread.
			webView.loadUrl((String) msg.obj);
		};
	};

	// Each openFileChooser variant stores the page's callback in mUploadMessage and opens a
	// GET_CONTENT chooser under FILECHOOSER_RESULTCODE; the second variant accepts any MIME type,
	// the other two accept images only.
	class MyWebChromeClient extends WebChromeClient {
	    //设置回调
	    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
	        mUploadMessage = uploadMsg;
	        //选择图片
	        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
	        i.addCategory(Intent.CATEGORY_OPENABLE);
	        i.setType("image/*");
	        startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
	    }

	    public void openFileChooser( ValueCallback uploadMsg, String acceptType ) {
	        mUploadMessage = uploadMsg;
	        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
	        i.addCategory(Intent.CATEGORY_OPENABLE);
	        i.setType("*/*");
	        startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
	    }

	    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
	        mUploadMessage = uploadMsg;
	        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
	        i.addCategory(Intent.CATEGORY_OPENABLE);
	        i.setType("image/*");
	        startActivityForResult( Intent.createChooser( i, "File Chooser" ), CustomerServiceActivity.FILECHOOSER_RESULTCODE);
	    }


		/**
		 * Returning true tells the WebView that this method handles the dialog, so exactly one of
		 * confirm or cancel must reach result. The dialog is not cancelable, so it can only close
		 * through one of its two buttons.
		 */
		@Override
		public boolean onJsConfirm(WebView view, String url,
								   String message, final JsResult result) {
			alertDialog = new AlertDialog.Builder(context)
					.setMessage(message)
					.setPositiveButton(context.getString(RHelper.getStringResIDByName(context, "p7725_sdk_text_sure")), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							alertDialog.dismiss();
							result.confirm();
						}
					})
					.setNegativeButton(context.getString(RHelper.getStringResIDByName(context, "p7725_sdk_text_cancel")), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							alertDialog.dismiss();
							result.cancel();
						}
					})
					.create();
			alertDialog.setCancelable(false);
			alertDialog.show();
			return true;
		}

		/**
		 * Works like onJsConfirm but has a single button, which confirms.
		 */
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			Log.i("message", message);
			Log.i("message", url);
			alertDialog = new AlertDialog.Builder(context)
					.setMessage(message)
					.setPositiveButton(context.getString(RHelper.getStringResIDByName(context, "p7725_sdk_text_sure")),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									Log.i("zzzzzz",which+"");
									alertDialog.dismiss();
									result.confirm();
								}
							}).create();
			alertDialog.setCancelable(false);
			alertDialog.show();
			return true;
		}
	}
	
	/**
	 *		显示客服界面
	 */
	void showWeb() {
		// Created here and filled by the worker thread, which sends it to handler once the address
		// is complete.
		Message message = new Message();
		try {
			webUtil = new WebUtil();
			Properties prop = webUtil.getProperties(context);
			
			// The base customer-service address, and the head address that later wraps it as a
			// signed redirect.
			url = prop.getProperty(URL);
			head_url = prop.getProperty(HEAD_URL);
			
			game = getString(RHelper.getStringResIDByName(context, "com_7725_sdkProtocolGame"));
			token = getString(RHelper.getStringResIDByName(context, "com_7725_sdkProtocolToken"));
			String phoneType = WebUtil.getPhoneType();
			String phoneId = WebUtil.getPhoneId(context);
			String systemNum = WebUtil.getSystemNum();
			
			map = new HashMap<String, Object>();
			
			map.put("game", game);
			map.put("phone_type", phoneType);		
			map.put("phone_sys", systemNum);
			map.put("phone_key", phoneId);
			
			// Appends the game and device keys to the base address; the worker below reuses map
			// and clears it.
			url = webUtil.connectUrl(url, map);
			
			// Set only by customer, holding the server id at index 0 and the role name at index 1.
			list = getIntent().getStringArrayListExtra(PARAMS);
			
			webView.addJavascriptInterface(new JsInterface(), "android");
			webView.setWebChromeClient(new MyWebChromeClient());
			// Without the extras, the page opens with only the game and device parameters.
			if(list == null) {
				webView.loadUrl(url);
				return;
			}
			
			new Thread(new Runnable(){

				@Override
				public void run() {
					try {
						long serverTime = WebUtil.getAPISystemTime(context);
						// Local time in seconds. When the server answers, the two steps below set
						// timestamp to serverTime: local 1000 and server 1030 give space 30 and
						// timestamp 1030. A server time of zero keeps the local value.
						timestamp = System.currentTimeMillis() / 1000;
						
						if(serverTime != 0) {
							// 获取时间边距
							long space = serverTime - timestamp;
							// 计算校正后的时间
							timestamp = timestamp + space;
						}
						
						// maps aliases the field map, so clear() also empties map.
						HashMap<String, Object> maps = map;
						
						// 用户参数
						UserManager userManager = new UserManager(context, null);
						// Read below for nickname, username, timestamp and accesstoken.
						HashMap<String, Object> userParams = userManager.getUserParams();
						
						maps.clear();

						maps.put("servername", list.get(0));
						maps.put("uid", userParams.get("nickname"));
						maps.put("username", userParams.get("username"));
						maps.put("role", list.get(1));
						
						// This is a second pass over url: the address that already carries the
						// game and device keys gains server, uid, username and role.
						url = webUtil.connectUrl(url, maps);
						try {
							// Percent-encoding the whole address lets it travel as one
							// redirect_url value, so its own ?, & and = do not split the query of
							// head_url.
							url = URLEncoder.encode(url, "UTF-8");
							maps.clear();
							
							// From here on, maps holds the common parameters from addCommon plus
							// the session fields.
							maps = UserManager.addCommon(context);
							maps.put("username", userParams.get("username"));
							maps.put("timestamp", userParams.get("timestamp"));
							maps.put("accesstoken", userParams.get("accesstoken"));
							maps.put(REDIRECT_URL, url);
							
							// The sign is computed over the entries present at this moment and is
							// put in last, so a key added after this line would not be covered by
							// it.
							maps.put("sign", SignUtils.getSign(context, maps));
							
							// Final address: head_url followed by the signed parameters, including
							// the encoded redirect.
							url = webUtil.connectUrl(head_url, maps);
							
							Print.out("客服URL：\n" + head_url);
							message.obj = url;
							handler.sendMessage(message);
						} catch (UnsupportedEncodingException e) {
							Print.log(Log.WARN, TAG, "不支持encoder");
							e.printStackTrace();
						}
					} catch (Exception e) {
						Print.log(Log.WARN, TAG, "获取时间出错·");
						e.printStackTrace();
					}
				}
				
			}).start();
	
		} catch (Exception e) {
			Print.log(Log.WARN, TAG, "读取p7725sdk_app_private.xml文件错误");
			e.printStackTrace();
		}
	}
    
    // Exposed to the page as window.android; the @JavascriptInterface annotation is what makes
    // closeButton callable from JavaScript on newer Android versions.
    public class JsInterface {
    	
    	JsInterface() {}
    	
    	@JavascriptInterface
        public void closeButton() {			// 点击关闭按钮
    		CustomerServiceActivity.this.finish();
        }
    }

	// Shared by both dialog callbacks and by onDestroy; it holds only the most recent dialog.
	AlertDialog alertDialog;

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Dismissing here stops a dialog that is still open from outliving the destroyed activity.
		if(null != alertDialog) {
			alertDialog.dismiss();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A null intent means the chooser closed with no file; a picked item with no file path is
        // answered the same way. Null is passed on so the page's file input is released, and the
        // callback is cleared after one use.
        if (requestCode==FILECHOOSER_RESULTCODE) {
        	if (null != intent) {
                // Converts the picked content Uri into a file path, then back into a file Uri for
                // the page.
                String path = RealFilePath.getImageAbsolutePath((Activity) context, intent.getData());
                Uri result = path == null ? null : Uri.fromFile(new File(path));
				mUploadMessage.onReceiveValue(result);
				mUploadMessage = null;

			}else {// 未选择文件时回传null
                mUploadMessage.onReceiveValue(null);
                mUploadMessage = null;
            }
        }
    }
	
	public static void customer(Activity activity) {
		// Returns silently when no user is logged in; a missing server id or role shows a toast
		// instead.
		if(!UserDeclare.isLogin(activity)) return;
		
		ArrayList<String> list = new ArrayList<String>();
		
		String serverid = UserDeclare.getUser(activity).getServerid();
		String role = UserDeclare.getUser(activity).getRolename();			
		
		if(serverid == null || serverid.equals("")) {
			Toasts.makeText(activity, activity.getString(RHelper.getStringResIDByName(activity, "p7725_sdk_text_no_serverid")));	
			return ;
		}
		
		if(role == null || role.equals("")) {
			Toasts.makeText(activity, activity.getString(RHelper.getStringResIDByName(activity, "p7725_sdk_text_no_roleid")));	
			return ;
		}
		
		// The order matters: showWeb reads index 0 as the server name and index 1 as the role.
		list.add(serverid);
		list.add(role);
		
		Intent intent = new Intent(activity, CustomerServiceActivity.class);
		intent.putExtra(PARAMS, list);
		activity.startActivity(intent);
	}
	
}
