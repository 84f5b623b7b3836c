/*
 * Keeps the logged-in user in a static cache, loading it on first use from the "login_user"
 * preferences, where it is stored as JSON under the key "user". On that first load it merges in
 * server id, role id and role name, each held in its own preferences file. The save and setter
 * methods write only when getUser returns a user. clearUser wipes all four files and the cache, so
 * later getUser calls read empty storage and return null.
 */
package com.solvemex.gamesdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.solvemex.gamesdk.entity.User;
import com.solvemex.gamesdk.manager.UserManager;
import com.solvemex.gamesdk.util.Print;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDeclare {

	/**
	 * Shared cache. Null means nothing is loaded yet or it was cleared. The set* preference
	 * writers do not update this object.
	 */
	private static User user;
	public static boolean visitList=true;
	public static boolean isLoginActivity(){
		// Reports true while either login activity has its static isActivity flag set.
		if(LoginActivity.isActivity||LoginProActivity.isActivity){
			return true;
		}
		return false;
	}
	/**
	 * 获取用户和用户信息
	 */
	public static User getUser(Context context){
		// Storage is read only while the cache is empty. If no user is stored, the cache stays
		// null and storage is read again on the next call.
		if(user==null){
			user = getUserFromSP(context);
			if(user!=null){
				// Each of these values falls back to an empty string when its preference is
				// absent.
				user.setServerid(getServerid(context));
				user.setRoleid(getRoleID(context));
				user.setRolename(getRole(context));
			}			
		}
		return user;
	}
	public static void setUser(User val){
		// Replaces only the cache and writes no storage. Passing null makes the next getUser
		// reload from preferences.
		user=val;
	}
	/**
	 * 通过SharedPreferences中保存的用户登入信息提取出用户信息
	 */
	private static User getUserFromSP(Context context){
		User user = null;

		SharedPreferences sp = context.getSharedPreferences("login_user", 
				Context.MODE_PRIVATE);
		String user_str = sp.getString("user", "");
		Print.out("从登入信息中取得用户信息：\n "+user_str);
		// A missing key gives "" and is treated the same as no user.
		if(user_str!=null&&!user_str.equals("")){
			UserManager userManager = new UserManager(context, null);
			try {
				JSONObject data = new JSONObject(user_str);
				// Parsing is left to UserManager. Malformed JSON is printed, and null is returned.
				user = userManager.parseJSON(data);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return user;
	}
	/**
	 * 保存当前登入用户的信息
	 */
	public static void saveUserToSP(Context context, JSONObject data){
		// Precondition: a user must be cached via setUser or already stored, or nothing is
		// written. commit writes synchronously.
		if(getUser(context)!=null){
			SharedPreferences sp = context.getSharedPreferences("login_user", 
					Context.MODE_PRIVATE);
			sp.edit().putString("user", data.toString()).commit();
			Print.out("保存当前登入用户信息：\n "+data.toString());
		}
	}

	static String getServerid(Context context){
		SharedPreferences sp = context.getSharedPreferences("serverid", 
				Context.MODE_PRIVATE);
		return sp.getString("serverid", "");
	}
	static String  getRole(Context context){
		SharedPreferences sp = context.getSharedPreferences("role", 
				Context.MODE_PRIVATE);
		return sp.getString("role", "");
	}
	static String  getRoleID(Context context){
		SharedPreferences sp = context.getSharedPreferences("roleid", 
				Context.MODE_PRIVATE);
		return sp.getString("roleid", "");
	}
	
	public static void setServerid(Context context,String data){
		if(getUser(context)!=null){
			SharedPreferences sp = context.getSharedPreferences("serverid", 
					Context.MODE_PRIVATE);
			sp.edit().putString("serverid", data).commit();
		}
	}
	
	public static void setRole(Context context,String data){
		if(getUser(context)!=null){
			SharedPreferences sp = context.getSharedPreferences("role", 
					Context.MODE_PRIVATE);
			sp.edit().putString("role", data).commit();
		}
	}
	
	public static void setRoleID(Context context,String data){
		if(getUser(context)!=null){
			SharedPreferences sp = context.getSharedPreferences("roleid", 
					Context.MODE_PRIVATE);
			sp.edit().putString("roleid", data).commit();
		}
	}
	/**
	 * 清空当前登入用户的信息
	 */
	public static void clearUser(Context context){
		SharedPreferences sp = context.getSharedPreferences("login_user", 
		Context.MODE_PRIVATE);
		sp.edit().clear().commit();
		
		sp = context.getSharedPreferences("serverid", 
		Context.MODE_PRIVATE);
		sp.edit().clear().commit();
		
		sp = context.getSharedPreferences("role", 
		Context.MODE_PRIVATE);
		sp.edit().clear().commit();
		
		sp = context.getSharedPreferences("roleid", 
		Context.MODE_PRIVATE);
		sp.edit().clear().commit();
		user = null;
	}	
	public static boolean isLogin(Context context){
		// Can trigger a read from storage when the cache is empty.
		return getUser(context)!=null;
	}
}
