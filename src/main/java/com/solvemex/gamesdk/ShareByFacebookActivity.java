/*
 * Runs one Facebook operation per launch: sharing a feed post, sending app requests, inviting one
 * given friend, or fetching the friend or invitable-friend list. A static launcher stores the
 * caller's request code and listener in static fields and starts the activity with the action and
 * data as intent extras; onCreate makes sure an active Session exists, reads the extras and starts
 * login. Each session state change reaches updateView, which, once the session is open and the
 * user's own profile has loaded, dispatches on mAction. Results go back through the stored
 * listener, and the activity finishes.
 */
package com.solvemex.gamesdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.solvemex.gamesdk.entity.FbInvitableUser;
import com.solvemex.gamesdk.util.RHelper;
import com.solvemex.gamesdk.util.Toasts;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p> Description: Facebook分享、邀请、获取好友列表以及邀请指定好友的页面</p>
 */
public class ShareByFacebookActivity extends FragmentActivity {
	/** 内容 */
	private String _strData;

	/** 操作类型 */
	public static final int SHARE = 0x00;
	/**
	 * These codes travel in the "facebook_action" extra; SHARE is 0, the value onCreate falls back
	 * to when the extra is missing, and updateView treats any unmatched code as a share.
	 */
	public static final int INVITE = 0x01;
	public static final int INVITABLE_FRIENDS = 0x02;
	public static final int INVITE_FIRNEDS = 0x03;
	public static final int FIRNEDS = 0x04;

	/**
	 * Refers to this activity; used as the context for dialogs, toasts and string lookups inside
	 * callbacks, where this would be the anonymous class.
	 */
	Context mContext = this;
	/**
	 * Share strings from the "ShareData" extra, read by index 0 to 4 in shareDataInBundle; null
	 * for launches that do not put that extra.
	 */
	private ArrayList<String> _arrayList;

	/** 分享返回码 */
	private int _resultCode;
	/** 好友邀请返回码 */
	private int _inviteResultCode;

	/** 分享请求码 */
	private static int _requestCode;
	/** 好友邀请请求码 */
	private static int _inviteRequestCode;
	/** 获取好友列表请求码 */
	private static int _invitableFriendsRequestCode;
	/** 邀请指定好友请求码 */
	private static int _inviteFriendsRequestCode;

	/** 分享结果接口 */
	private static IFacebookShareResultListener _listener;
	/** 邀请好友结果接口 */
	private static IFacebookInviteResultListener _inviteListener;
	/** 获取好友列表结果接口 */
	private static IFacebookInvitableFriendsResultListener _invitableFriendsListener;
	/** 邀请指定好友结果接口 */
	private static IFacebookInviteFriendsResultListener _inviteFriendsListener;

	/**
	 * 分享结果接口
	 */
	public interface IFacebookShareResultListener {
		/**
		 * 用户操作完成时的回调事件
		 * @param requestCode requestCode请求码
		 * @param resultCode resultCode返回码
		 */
		void onClickListener(int requestCode, int resultCode);
	}

	/**
	 * 邀请好友结果接口
	 */
	public interface IFacebookInviteResultListener {
		/**
		 * 用户操作完成时的回调事件
		 * @param requestCode requestCode请求码
		 * @param resultCode resultCode返回码
		 */
		void onClickListener(int requestCode, int resultCode);
	}

	/**
	 * 获取好友列表结果接口
	 */
	public interface IFacebookInvitableFriendsResultListener {
		/**
		 * 用户操作完成时的回调事件
		 * @param requestCode requestCode请求码
		 * @param list 好友列表
		 */
		void onCompleted(int requestCode, List<FbInvitableUser> list);
	}

	/**
	 * 邀请指定好友结果接口
	 */
	public interface IFacebookInviteFriendsResultListener {
		/**
		 * 用户操作完成时的回调事件
		 * @param requestCode requestCode请求码
		 * @param result 结果: "success" 或 "failed"
		 */
		void onCompleted(int requestCode, String result);
	}

	/**
	 * One callback instance serves the open request, openActiveSession and the add/remove pair in
	 * onStart and onStop.
	 */
	private Session.StatusCallback statusCallback = new SessionStatusCallback();
	int mAction;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Reuses an already active session; otherwise restores one from saved state after
		// recreation, else creates a fresh one, and makes it active so every later
		// getActiveSession call in this class finds it.
		Session session = Session.getActiveSession();
		if(session == null){
			if(savedInstanceState != null){
				session = Session.restoreSession(this, null, statusCallback, savedInstanceState);
			}
			if(session == null){
				session = new Session(this);
			}
			Session.setActiveSession(session);
		}

		// 获取传过来的分享参数
		_arrayList = getIntent().getStringArrayListExtra("ShareData");
		//获取传过来的数据
		_strData = getIntent().getStringExtra("StrShareData");
		// Defaults to 0, which is SHARE.
		mAction = getIntent().getIntExtra("facebook_action", 0);

		// Login starts at once; the rest of the work happens in updateView when the session
		// reports a state change.
		onClickLogin();
	}
	
	private class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			// Called for every state change, including failed or closed ones; updateView ignores
			// all but an opened session.
			updateView();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registered only while started and removed in onStop, so state changes while the activity
		// is stopped do not reach updateView.
		Session.getActiveSession().addCallback(statusCallback);
	}

	@Override
	public void onStop() {
		super.onStop();
		Session.getActiveSession().removeCallback(statusCallback);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hands the login activity's result to the session so the read request started in
		// onClickLogin can complete.
		Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Session session = Session.getActiveSession();  
        // Stores the session in the bundle that onCreate passes to restoreSession after
        // recreation.
        Session.saveSession(session, outState);  
	}
	/**
	 * 登录
	 */
	private void onClickLogin() {
		Session session = Session.getActiveSession();
		// A new session, neither opened nor closed, is opened for read with the user_friends
		// permission; an opened or closed one goes through openActiveSession, which may show the
		// login UI since allowLoginUI is true.
		if(!session.isOpened() && !session.isClosed()){
			Session.OpenRequest req = new Session.OpenRequest(this);  
		    req.setPermissions("user_friends");  
		    req.setCallback(statusCallback);  
		    session.openForRead(req);

		}else{
			Session.openActiveSession(this, true, statusCallback);
		}
	}
	
	private void updateView() {
		Session session = Session.getActiveSession();
		System.out.println("!!!!!! updateView  1  !!!!!!  : "+ mAction );
		// Nothing happens unless the session is opened; the profile request then serves only as a
		// check that the user is available before the action runs.
		if(session.isOpened()){  //已登录Facebook用户
			System.out.println("!!!!!! session.isOpened()  2  !!!!!!");  
			// 收集用户的基本信息。  
			Request.executeMeRequestAsync(session, new Request.GraphUserCallback() {  
				// 回调后会收获到user实体变量.  
				@Override  
				public void onCompleted(GraphUser user, Response response) {  
					System.out.println("!!!!!! onCompleted  3  !!!!!!");  
					// With no user object no branch runs, so no listener is called and the
					// activity stays open.
					if(user != null){  
						System.out.println("!!!!!! user != null  4  !!!!!!");  				
						if (INVITE == mAction) {
							showInviteView();
						} else if (INVITABLE_FRIENDS == mAction) {
							getInvitableFriends();
						} else if (INVITE_FIRNEDS == mAction) {
							inviteFiends();
						} else if (FIRNEDS == mAction) {
							getFriends();
						} else {
							System.out.println("!!!!!!  5  !!!!!!"); 
							//创建分享窗
							createShareDialogBuilder();
						}
					}  
				}  
			});  
		}  
	}

	/**
	 * <p> 描述: 创建分享 </p>
	 */
	private void createShareDialogBuilder(){
		//生成分享请求  
		Bundle params = shareDataInBundle();  

		//显示分享窗  
		showShareView(params);  	
	} 

	/**
	 * <p> 描述: 显示分享view </p>
	 */
	private void showShareView(Bundle params) {
		//显示分享窗  
		final WebDialog feedDialog = (  
				new WebDialog.FeedDialogBuilder(mContext,  
						Session.getActiveSession(),  
						params))  
		.setOnCompleteListener(new WebDialog.OnCompleteListener() {  

			@Override  
			public void onComplete(Bundle values, FacebookException error) {  
				// A post_id means posted, shown in a result dialog and coded 200; no post_id or a
				// cancel just finishes; any other error sets 0 and shows a network-error toast.
				// _resultCode starts at 0 for each activity instance, so the cancel paths report 0
				// too.
				if (error == null) {  
					// 确认分享内容  
					final String postId = values.getString("post_id");  
					if (postId != null) {  
						new AlertDialog.Builder(mContext).setCancelable(false)
							.setTitle(RHelper.getStringResIDByName(mContext, "com_7725_common_result"))
							.setMessage(RHelper.getStringResIDByName(mContext, "com_7725_common_share_success"))
							.setPositiveButton(RHelper.getStringResIDByName(mContext, "com_7725_ok"),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {
											finish();   
										}
							}).show();
								// setResult and _resultCode are set right away; finish waits until
								// the user taps OK in the result dialog.
								setResult(200);
								_resultCode = 200;
					} else {  
						// 取消分享  
						finish();
					}  
				} else if (error instanceof FacebookOperationCanceledException) {  
					// 分享取消  
					finish();
				} else {  
					// 操作失败  
					_resultCode = 0;
					Toasts.makeText(mContext, RHelper.getStringResIDByName(mContext, "com_7725_change_pass_error_net_hint"));
				}  
				// Runs after every outcome branch, so the share listener hears about cancels as
				// well as failures.
				if (_listener != null) {
					_listener.onClickListener(_requestCode, _resultCode);
				}
			}  
		})  
		.build();  
		feedDialog.show();
	}

	/**
	 * Holds whichever requests dialog is showing, from showInviteView or inviteFiends.
	 */
	WebDialog inviteDialog;
	/** 
	 * <p>Description: 显示邀请好友view</p>
	 */
	private void showInviteView() {
		// Title comes from a string resource found by name and the message is this app's label
		// from getApplicationName.
		inviteDialog = (new WebDialog.RequestsDialogBuilder(
				this,
				Session.getActiveSession()))
				.setTitle(getString(RHelper.getStringResIDByName(mContext, "p7725_invite")))
				.setMessage(getApplicationName())
				.setOnCompleteListener(new WebDialog.OnCompleteListener() {
					public void onComplete(Bundle values, FacebookException error) {
						if (error == null) {
							// 从传回的参数中获取请求ID:
							final String requestId = values.getString("request");
							// A request id means the requests went out: code 200 and finish.
							// Without one the code is 0, a hint toast appears and the dialog is
							// built and shown again, so the listener may be called several times
							// before a final result.
							if (requestId != null) {
								// 请求发送成功
								Toasts.makeTextLong(mContext, RHelper.getStringResIDByName(mContext, "p7725_invite_success"));
								setResult(200);
								_inviteResultCode = 200;
								finish();
							} else {
								// 未选择好友，重新显示邀请窗
								_inviteResultCode = 0;
								Toasts.makeTextLong(mContext,RHelper.getStringResIDByName(mContext, "p7725_invite_no_select_friend"));
								showInviteView();
							}
						} else if (error instanceof FacebookOperationCanceledException) {
							finish();
						} else {
							finish();
						}
						// Called after every branch, including the re-show, with the code set
						// above; errors and cancels leave it at its starting 0.
						if (_inviteListener != null) {
							_inviteListener.onClickListener(_inviteRequestCode, _inviteResultCode);
						}
					}
				})
				.build();
		inviteDialog.show();
	}

	/**
	 * <p> 描述: 分享界面显示 </p>
	 */
	public static void show(Context context, int requestCode, ArrayList<String> list, IFacebookShareResultListener listener) {
		Intent intent = new Intent(context, ShareByFacebookActivity.class);
		intent.putStringArrayListExtra("ShareData", list);
		// Static fields carry the request code and listener across the activity start, so a later
		// call of the same kind replaces those of a still pending one.
		_requestCode = requestCode;
		_listener = listener;
		context.startActivity(intent);
	}

	/**
	 * <p> 描述: 邀请界面显示 </p>
	 */
	public static void showInvateView(Context context, int requestCode, IFacebookInviteResultListener listener) {
		Intent intent = new Intent(context, ShareByFacebookActivity.class);
		intent.putExtra("facebook_action", INVITE);
		_inviteRequestCode = requestCode;
		_inviteListener =listener;
		context.startActivity(intent);
	}

	/**
	 * <p> 描述: 获取可邀请的Facebook好友列表 </p>
	 */
	public static void getInvitableFriends(Context context, int requestCode, IFacebookInvitableFriendsResultListener listener) {
		Intent intent = new Intent(context, ShareByFacebookActivity.class);
		intent.putExtra("facebook_action", INVITABLE_FRIENDS);
		_invitableFriendsRequestCode = requestCode;
		_invitableFriendsListener = listener;	
		context.startActivity(intent);
	}

	/**
	 * <p> 描述: 邀请指定的Facebook好友 </p>
	 */
	public static void inviteFriends(Context context, int requestCode, String friendId, IFacebookInviteFriendsResultListener listener) {
		Intent intent = new Intent(context, ShareByFacebookActivity.class);
		intent.putExtra("facebook_action", INVITE_FIRNEDS);
		// The friend id travels as "StrShareData"; inviteFiends reports a missing one as "failed".
		intent.putExtra("StrShareData", friendId);
		_inviteFriendsRequestCode = requestCode;
		_inviteFriendsListener = listener;	
		context.startActivity(intent);
	}

	/**
	 * <p> 描述: 获取Facebook好友列表 </p>
	 */
	public static void getFriends(Context context, int requestCode, IFacebookInvitableFriendsResultListener listener) {
		Intent intent = new Intent(context, ShareByFacebookActivity.class);
		intent.putExtra("facebook_action", FIRNEDS);
		// getFriends and getInvitableFriends share one request-code field and one listener field,
		// so the latest call of either kind receives the result.
		_invitableFriendsRequestCode = requestCode;
		_invitableFriendsListener = listener;	
		context.startActivity(intent);
	}

	/**
	 * <p> 描述: 获取朋友列表 </p>
	 */
	private void getFriends() {
		final Session session = Session.getActiveSession();
		Bundle parameters = new Bundle();
		// Asks for up to 5000 entries in one page; only the "data" array of this single response
		// is read.
		parameters.putInt("limit", 5000);
		Request request = new Request(session, "/me/friends", parameters, HttpMethod.GET, new Request.Callback() {		
			@Override
			public void onCompleted(Response response) {
				// If the response carries no JSON body, neither the listener nor finish runs.
				if (response != null && response.getGraphObject() != null && response.getGraphObject().getInnerJSONObject() != null) {
					JSONObject gobj = response.getGraphObject().getInnerJSONObject();
					try {
						JSONArray list = gobj.getJSONArray("data");
						List<FbInvitableUser> userList = new ArrayList<FbInvitableUser>();
						for(int i = 0; i < list.length(); i++){
							// Each entry needs string "id" and "name"; a missing key throws, which
							// abandons the whole list.
							JSONObject o = list.getJSONObject(i);
							FbInvitableUser u = new FbInvitableUser();
							u.setId(o.getString("id"));
							u.setName(o.getString("name"));
							userList.add(u);
						}
						if (_invitableFriendsListener != null) {
							_invitableFriendsListener.onCompleted(_invitableFriendsRequestCode, userList);
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
					ShareByFacebookActivity.this.finish();
				}
			}
		});
		request.executeAsync();  // 发送请求  
	}

	/**
	 * <p> 描述: 获取可邀请好友列表 </p>
	 */
	private void getInvitableFriends() {
		final Session session = Session.getActiveSession();
		Bundle parameters = new Bundle();
		parameters.putInt("limit", 5000);
		Request request = new Request(session, "/me/invitable_friends", parameters, HttpMethod.GET, new Request.Callback() {		
			@Override
			public void onCompleted(Response response) {
				if (response != null && response.getGraphObject() != null && response.getGraphObject().getInnerJSONObject() != null) {
					JSONObject gobj = response.getGraphObject().getInnerJSONObject();
					try {
						JSONArray list = gobj.getJSONArray("data");
						List<FbInvitableUser> userList = new ArrayList<FbInvitableUser>();
						for(int i = 0; i < list.length(); i++){
							JSONObject o = list.getJSONObject(i);
							// Invitable entries also need picture.data.url; one entry without it
							// makes the whole call fail as in getFriends.
							String pic = o.getJSONObject("picture").getJSONObject("data").getString("url");
							FbInvitableUser u = new FbInvitableUser();
							u.setId(o.getString("id"));
							u.setName(o.getString("name"));
							u.setPicture(pic);
							userList.add(u);
						}
						if (_invitableFriendsListener != null) {
							_invitableFriendsListener.onCompleted(_invitableFriendsRequestCode, userList);
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
					ShareByFacebookActivity.this.finish();
				}
			}
		});
		request.executeAsync();  // 发送请求 
	}

	/**
	 * <p> 描述: 邀请指定的Facebook好友 </p>
	 */
	private void inviteFiends() {
		// Without a friend id, "failed" is reported, no dialog is shown and the activity finishes.
		if (_strData == null) {
			finish();
			if (_inviteFriendsListener != null) {
				_inviteFriendsListener.onCompleted(_inviteFriendsRequestCode, "failed");
			}
		}else {
			// setTo addresses the requests dialog to the given friend id.
			inviteDialog = (new WebDialog.RequestsDialogBuilder(
					this,
					Session.getActiveSession()))
					.setTitle(getString(RHelper.getStringResIDByName(mContext, "p7725_invite")))
					.setMessage(getApplicationName())
					.setTo(_strData)
					.setOnCompleteListener(new WebDialog.OnCompleteListener() {
						public void onComplete(Bundle values, FacebookException error) {
							// Finishes first, then reports: "success" only when there is no error
							// and a request id came back, so cancels and errors both report
							// "failed".
							finish();
							String result = "failed";
							if (error == null) {
								final String requestId = values.getString("request");
								if (requestId != null) {
									result = "success";
								}
							} 
							if (_inviteFriendsListener != null) {
								_inviteFriendsListener.onCompleted(_inviteFriendsRequestCode, result);
							}
						}
					})
					.build();
			inviteDialog.show();
		}
	}

	public String getApplicationName() {
		// Getting the package manager
		PackageManager packageManager = null;
		// Initializing the application information
		ApplicationInfo applicationInformation = null;
		try {
			// And get it from the context
			packageManager = getApplicationContext().getPackageManager();
			// Then retrieve the app information
			applicationInformation = packageManager.getApplicationInfo(getPackageName(), 0);
		} catch (final PackageManager.NameNotFoundException e) {
			applicationInformation = null;
		}
		// At the end get the application name from the package manager
		final String applicationName = (String) packageManager.getApplicationLabel(applicationInformation);
		// Used as the requests dialog message; "..." is returned when the label is null.
		return applicationName != null ? applicationName : "...";
	}

	/**
	 * <p> 描述: 分享Bundle数据 </p>
	 */
	private Bundle shareDataInBundle(){
		//把要分享的内容放到bundle里 
		Bundle params = new Bundle();  
		// title  
		params.putString("name", _arrayList.get(0));  
		// caption  
		params.putString("caption", _arrayList.get(1));  
		// description  
		params.putString("description", _arrayList.get(2));  
		// link to the site  
		params.putString("link", _arrayList.get(3));  
		// URL of the picture you want to show  
		params.putString("picture", _arrayList.get(4));  
		// Needs _arrayList with at least five entries; a shorter list throws
		// IndexOutOfBoundsException on get.
		return params;
	}

	/**
	 * 设置当前Activity显示的亮度
	 *
	 * @param brightness 亮度
	 */
	public static void setBrightness(Activity activity, int brightness) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		// Maps 0 to 255 onto the window's 0 to 1 range: 128 gives about 0.502, 255 gives 1.
		lp.screenBrightness = brightness
				* (1f / 255f);
		activity.getWindow().setAttributes(lp);
	}

}
