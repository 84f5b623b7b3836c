/*
 * Static helpers for state shared across the session: a broadcast that closes pages, preference
 * flags for auto-login and the remembered username, a full exit, and an auto-login attempt.
 * exitGameNormal works in a set order: it clears the auto flag, stops the heartbeat, closes the
 * Facebook session, clears the current user and destroys the float window.
 */
package com.solvemex.gamesdk.manager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.facebook.Session;
import com.solvemex.gamesdk.UserDeclare;
import com.solvemex.gamesdk.entity.User;
import com.solvemex.gamesdk.floats.FloatManager;
import com.solvemex.gamesdk.util.Print;

import org.json.JSONException;
import org.json.JSONObject;

// 其他杂类管理，比如广播之类
public class OtherManager
{
	/** 通过发送广播的方式关闭页面 */
	public static void finish(Context context)
	{
		Intent intent = new Intent();
		// The intent carries only this action and no extras. Every receiver registered for the
		// action gets it.
		intent.setAction("com.xunle.action.broadcast");
		context.sendBroadcast(intent);
	}

	/** 本地Preference记录当前用户的用户名，在自动登陆的时候使用 */
	public static void rememberCurrentUserName(Context context, String autoname)
	{
		SharedPreferences sp = context.getSharedPreferences("autoname", Context.MODE_PRIVATE);
		// commit writes synchronously and returns a success flag, which is not checked here.
		sp.edit().putString("autoname", autoname).commit();
		Print.out("记住了用户名：" + sp.getString("autoname", ""));
	}
	/** 本地Preference记录全局是否处于自动登录状态 */
	public static void setAuto(Context context, boolean isauto)
	{
		SharedPreferences sp = context.getSharedPreferences("isauto", Context.MODE_PRIVATE);
		sp.edit().putBoolean("isauto", isauto).commit();
		Print.out("isauto：" + sp.getBoolean("isauto", false));
	}

	/** 完全退出游戏&SDK */
	public static void exitGameNormal(Context context)
	{
		Print.out("exitGameNormal");
		
		// 重设全局状态量为false
		SharedPreferences sp = context.getSharedPreferences("isauto", Context.MODE_PRIVATE);
		sp.edit().putBoolean("isauto", false).commit();
		// The heartbeat must be stopped before UserDeclare.clearUser below. The logout report
		// reads the current user on the calling thread, and after clearUser the isLogin check in
		// sendMessage could find no user.
		Print.out("isauto：" + sp.getBoolean("isauto", false));
	
		
		// 停止心跳
		HeartManager.getHeartManager(context).stopHeartbeat(context);
	
	
		// 退出facebook登录
		onClickLogout();
	
	
		// 清除当前用户
		UserDeclare.clearUser(context);
	
		
		// 悬浮窗处理
		FloatManager.onDestroy();
	}
	
	private static void onClickLogout() {
		Print.out("FB onClickLogout");
	    Session session = Session.getActiveSession();
	    // Only an active session that is still open gets closed and has its token cleared.
	    if (session != null && !session.isClosed()) {
	        session.closeAndClearTokenInformation();
	    }
	}

	/** 本地Preference记录全局是否处于自动登录状态 */
	public static boolean isAuto(Context context)
	{
		SharedPreferences sp = context.getSharedPreferences("isauto", Context.MODE_PRIVATE);
		return sp.getBoolean("isauto", false);
	}

	/** 以当前用户身份自动登录游戏
	 *  登录成功返回7725 否则返回-777 */
	public int LoginGame(Context context)
	{
		try
		{
			UserManager manager = new UserManager(context,null);
			String currentName = UserManager.getCurrentName(context);
			SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
			// The user's JSON is stored in the "user" preference under the current username. If
			// nothing is stored there, the method fails without contacting the server.
			String userEncode = sp.getString(currentName, "");
			if (userEncode.equals(""))
			{
				return -777;
			}
			User user = manager.parseJSON(new JSONObject(userEncode));
			JSONObject result = manager.autoLogin(user);
			int status = result != null ? result.optInt("code") : 0;
			// Only server code 5 counts as success. No answer (offline) and JSON errors also return -777.
			return status != 5 ? -777 : 7725;
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return -777;
	}
}
