/*
 * Wraps the account server's HTTP endpoints and the local SharedPreferences files that hold saved
 * users, quick-login data and runtime configuration. Every request starts from addCommon, which
 * supplies device, game and clock-adjusted timestamp fields. Each call then adds its own fields
 * and a sign computed last, posts through HttpUtils under an action name, and returns the reply as
 * a JSONObject or as text. Instance methods share the Context, the Handler used to toast a missing
 * network, and a PropertiesUtils that maps a key such as login_url to the endpoint. parseCof
 * records the difference between the server and device clocks in the cof file. setServer and
 * setRole update UserDeclare state first and then report it on a background thread.
 */
package com.solvemex.gamesdk.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Handler;

import com.solvemex.gamesdk.UserDeclare;
import com.solvemex.gamesdk.entity.NetworkError;
import com.solvemex.gamesdk.entity.Note;
import com.solvemex.gamesdk.entity.User;
import com.solvemex.gamesdk.util.CheckNetUtils;
import com.solvemex.gamesdk.util.HttpUtils;
import com.solvemex.gamesdk.util.PhoneIdUtils;
import com.solvemex.gamesdk.util.Print;
import com.solvemex.gamesdk.util.PropertiesUtils;
import com.solvemex.gamesdk.util.RHelper;
import com.solvemex.gamesdk.util.SignUtils;
import com.solvemex.gamesdk.util.StreamUtils;
import com.solvemex.gamesdk.util.Toasts;
import com.solvemex.gamesdk.util.WebUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserManager {

	/**
	 * Name of the preferences file that holds the quick-login JSON and its binding flag, kept
	 * apart from the user file, which is keyed by username.
	 */
	private static final String QUICK_LOGIN_PATH = "quick_login";

	public static final String QUICK_LOGIN_KEY = "user_json"; // 快速登陆的用户信息
	public static final String QUICK_LOGIN_BINDING_KEY = "is_binding"; // 快速登陆是否被绑定

	public static User currentP7725User;
	/**
	 * Static, so it is shared by every instance and the whole process; it starts true and only the
	 * two accessors at the end of the class read or change it.
	 */
	private static boolean enableThirdPayment = true;
	/**
	 * Resolves endpoint keys such as register_url to the URL for each request; the static methods
	 * and the binding methods create their own PropertiesUtils instead of using this one.
	 */
	PropertiesUtils properties = new PropertiesUtils();
	/**
	 * May be null; the network methods then skip the no-network toast and simply return null.
	 */
	Handler mHandler;
	Runnable runnable;
	Context context;

	public UserManager(final Context context, Handler handler) {
		this.context = context;
		this.mHandler = handler;
		// Built once and reused by every instance method that finds no network; posting it through
		// mHandler runs the toast on the handler's thread rather than on the caller's.
		runnable = new Runnable() {

			@Override
			public void run() {
					Toasts.makeText(context, context.getString(RHelper
							.getStringResIDByName(context,
									"p7725_sdk_text_no_net")));
			}

		};
	}

	/***********************************************************************
	 * 用户中心接口
	 **********************************************************************/

	public JSONObject register(String username, String password, String email) {
		// The network is checked before the arguments, so missing arguments with no connection
		// still show the toast.
		if (!CheckNetUtils.isNetworkConnected(context)) {
			if (mHandler != null)
				mHandler.post(runnable);

			return null;
		}
		String url = null;
		HashMap<String, Object> params = null;
		if (username == null || password == null || email == null) {
			return null;
		}
		try {
			url = properties.getProerties(context, "register_url");
			params = addCommon(context);
			params.put("username", username);
			params.put("password", password);
			params.put("email", email);
			// The sign is put after every other field, so getSign is called with the complete map
			// and a field added later would not be covered. The password goes out exactly as
			// given, unlike login, which hashes it.
			params.put("sign", SignUtils.getSign(context, params));
		
			InputStream is = HttpUtils.postByHttpClient(context, "regist",url, params);
			// Any failure, from the endpoint lookup to a reply that is not a JSON object, lands in
			// the catch and yields null, so callers cannot tell a server or parse error apart from
			// no network.
			JSONObject json = new JSONObject(StreamUtils.read(is));

			return json;
		} catch (Exception e) {

			e.printStackTrace();
			return null;

		}
	}

	public JSONObject autoLogin(User user) {
		if (!CheckNetUtils.isNetworkConnected(context)) {
			if (mHandler != null)
				mHandler.post(runnable);

			return null;
		}
		try {
			String url = null;
			HashMap<String, Object> params = null;

			 if (user == null) {
				 return null;
			 }
			url = properties.getProerties(context, "login_auto_url");
			params = addCommon(context);
			params.put("username", user.getUsername());
			// HashMap.put overwrites the fresh timestamp from addCommon with the user's stored
			// login time, so the server sees the time that goes with accesstoken and not the
			// current clock.
			params.put("timestamp", user.getLogintime());
			params.put("accesstoken", user.getAccesstoken());
			params.put("sign", SignUtils.getSign(context, params));
		
			InputStream is = HttpUtils.postByHttpClient(context, "autoLogin",url, params);
			JSONObject json = new JSONObject(StreamUtils.read(is));
			return json;
		} catch (Exception e) {

			e.printStackTrace();
			return null;
		}
	}
	
	public JSONObject openLogin(String openuid, String openidinfo, String fbids) {
		if (!CheckNetUtils.isNetworkConnected(context)) {
			if (mHandler != null)
				mHandler.post(runnable);
			return null;
		}
		try {
			String url = null;
			HashMap<String, Object> params = null;
			// fbids is not checked and may be sent as null; the channel is always the fixed value
			// facebook.
			if (openuid == null || openidinfo == null) {
				return null;
			}
			url = properties.getProerties(context, "openid_url");
			params = addCommon(context);
			params.put("openuid", openuid);
			params.put("openidchannel", "facebook");
			params.put("openidinfo", openidinfo);
			params.put("fbids", fbids);
			params.put("sign", SignUtils.getSign(context, params));
			Print.out("登录接口（密码）:"+url);
		

			InputStream is = HttpUtils.postByHttpClient(context, "openLogin",url, params);
			JSONObject json = new JSONObject(StreamUtils.read(is));

			return json;
		} catch (Exception e) {

			e.printStackTrace();
			return null;

		}
	}

	public JSONObject login(String username, String password) {
		if (!CheckNetUtils.isNetworkConnected(context)) {
			if (mHandler != null)
				mHandler.post(runnable);

			return null;
		}
		try {
			String url = null;
			HashMap<String, Object> params = null;
			if (username == null || password == null) {
				return null;
			}
			url = properties.getProerties(context, "login_url");
			params = addCommon(context);
			params.put("username", username);
			// Only this method hashes the password, turning it into 32 lowercase hex digits with
			// md5Hex; register and changePassword send whatever the caller passes.
			params.put("password", DigestUtils.md5Hex(password));
			params.put("sign", SignUtils.getSign(context, params));
			

			InputStream is = HttpUtils.postByHttpClient(context, "login",url, params);
			JSONObject json = new JSONObject(StreamUtils.read(is));

			return json;
		} catch (Exception e) {

			e.printStackTrace();
			return null;

		}
	}

	public JSONObject changePassword(String username, String password,

	String password_new) {
		if (!CheckNetUtils.isNetworkConnected(context)) {
			if (mHandler != null)
				mHandler.post(runnable);

			return null;
		}
		String url = null;
		HashMap<String, Object> params = null;
		// There is no null check here, so null arguments go into the map as they are and are sent
		// along.
		try {
			url = properties.getProerties(context, "change_password_url");
			params = addCommon(context);
			params.put("username", username);
			params.put("password", password);
			params.put("newpassword", password_new);
			params.put("sign", SignUtils.getSign(context, params));
		
			InputStream is = HttpUtils.postByHttpClient(context,"changePassword", url, params);
			JSONObject json = new JSONObject(StreamUtils.read(is));
			
			
			return json;
		} catch (Exception e) {

			e.printStackTrace();
			return null;
		}
	}

	public JSONObject forgetPassword(String username, String email) {
		if (!CheckNetUtils.isNetworkConnected(context)) {
			if (mHandler != null)
				mHandler.post(runnable);

			return null;
		}
		String url = null;
		HashMap<String, Object> params = null;
		try {
			url = properties.getProerties(context, "forget_password_url");
			params = addCommon(context);

			params.put("username", username);
			params.put("email", email);

			params.put("sign", SignUtils.getSign(context, params));
		
			InputStream is = HttpUtils.postByHttpClient(context,"forgetPassword", url, params);
			JSONObject json = new JSONObject(StreamUtils.read(is));
			Print.out( json.toString());
			
			

			return json;
		} catch (Exception e) {

			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 该接口用于忽略修改密码接口
	 * 
	 * @param username
	 * @return
	 */
	public JSONObject updatePasswordStatus(String username) {
		if (!CheckNetUtils.isNetworkConnected(context)) {
			if (mHandler != null)
				mHandler.post(runnable);

			return null;
		}
		String url = null;
		HashMap<String, Object> params = null;

		try {

			url = properties.getProerties(context, "ignore_change_url");
			params = addCommon(context);

			params.put("username", username);

			params.put("sign", SignUtils.getSign(context, params));

		
			// Only the username is added to the common fields; the reply is returned as raw JSON
			// and is not parsed into a User.
			InputStream is = HttpUtils.postByHttpClient(context,"updatePasswordStatus", url, params);
			JSONObject json = new JSONObject(StreamUtils.read(is));
			return json;

		} catch (Exception e) {

			e.printStackTrace();
			return null;

		}

	}

	/***********************************************************************
	 * 公共
	 **********************************************************************/

	/**
	 * 获取保存的本地用户名列表
	 * 
	 * @return
	 */
	public ArrayList<String> getSavaUserNames() {
		SharedPreferences sp = context.getSharedPreferences("user",
				Context.MODE_PRIVATE);
		ArrayList<String> names = new ArrayList<String>();
		// The cast assumes every value in the user file is a string, which holds for what
		// saveDataToXML writes. Only the keys, which are the saved usernames, are collected, in
		// whatever order the map yields rather than in login order.
		Map<String, String> data = (Map<String, String>) sp.getAll();
		Set<Entry<String, String>> set = data.entrySet();
		Iterator<Entry<String, String>> it = set.iterator();
		while (it.hasNext()) {
			Entry<String, String> entry = it.next();
			names.add(entry.getKey());
		}

		return names;

	}

	/**
	 * 获取上次登录的本地用户名
	 * 
	 * @return
	 */
	public static String getCurrentName(Context context) {
		// No method in this class writes the autoname file. With no stored value the result is the
		// empty string, which getUserParams, setServer and getDepositsRecord then send as the
		// username.
		SharedPreferences sp = context.getSharedPreferences("autoname",
				Context.MODE_PRIVATE);
		if (sp != null) {
			return sp.getString("autoname", "");
		}

		return "";
	}

	public void saveUsernameByid(User user) {

		SharedPreferences HashUserSp = context.getSharedPreferences("userid",
				Context.MODE_PRIVATE);

		// The stored name comes from the user that UserDeclare holds, not from the passed user,
		// which only supplies the userid key; a null name leaves the userid file untouched.
		String username = UserDeclare.getUser(context).getUsername();
		if (username == null) {
			return;
		}

		String userid = user.getUserid();
		Editor editor = HashUserSp.edit();
		// The userid file maps each userid to a username, so saving again for the same userid
		// replaces the earlier name.
		editor.putString(userid, username);
		editor.commit();

	}

	/**
	 * 将用户数据存入sp
	 * 
	 * @param json
	 *            JSONObject型，为网络返回的数据
	 * @param username
	 *            String型，用户名
	 */
	public void saveDataToXML(JSONObject json, String username) {

		SharedPreferences sp = context.getSharedPreferences("user",
				Context.MODE_PRIVATE);

		Editor editor = sp.edit();
		// The editor is already open, but returning here commits nothing, so a null reply or a
		// null or empty username leaves the file unchanged.
		if (json == null || username == null || username.equals("")) {
			return;
		}
		Map<String, String> data = (Map<String, String>) sp.getAll();
		if (data == null) {
			return;
		}
		Set<Entry<String, String>> set = data.entrySet();
		Iterator<Entry<String, String>> it = set.iterator();
		// Every existing entry is put back with its current value before the new one is added, so
		// the commit keeps all saved users; the loop by itself changes no stored data.
		while (it.hasNext()) {
			Entry<String, String> entry = it.next();
			editor.putString(entry.getKey(), entry.getValue());
		}

		// The raw reply is stored under the username, so a later save with the same name
		// overwrites it; getUser parses it back with parseJSON.
		editor.putString(username, json.toString());
		Print.out("保存了用户 " + username);
		

		editor.commit();

	}

	/***********************************************************************
	 * 一键登陆
	 **********************************************************************/

	/**
	 * 一键注册登录
	 * 
	 * @return 网络返回的数据
	 */
	public JSONObject quickLogin() {

		if (!CheckNetUtils.isNetworkConnected(context)) {
			if (mHandler != null)
				mHandler.post(runnable);

			return null;
		}
		try {
			String url = null;
			HashMap<String, Object> params = null;

			url = properties.getProerties(context, "register_quick_url");
			params = addCommon(context);
			// Only the common fields are signed and sent, so the request carries no username or
			// password.
			params.put("sign", SignUtils.getSign(context, params));
			Print.out("登录接口（一键注册）:"+url);
			InputStream is = HttpUtils.postByHttpClient(context, "autoRegist",url, params);
			JSONObject json = new JSONObject(StreamUtils.read(is));
			
			return json;

		} catch (Exception e) {

			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 保存快速登录信息
	 * 
	 * @param userJson
	 *            快速登录的用户信息
	 * @param isBinding
	 *            快速登录用户是否被绑定
	 */
	public void saveQuickLoginData(String userJson, boolean isBinding) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				QUICK_LOGIN_PATH, Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		// A null userJson keeps the JSON saved earlier, while the binding flag is always written,
		// so passing null updates the flag alone.
		if (userJson != null) {
			editor.putString(QUICK_LOGIN_KEY, userJson);
		}
		editor.putBoolean(QUICK_LOGIN_BINDING_KEY, isBinding);
		editor.commit();
	}



	/**
	 * 将快速登陆的用户数据取出
	 * 
	 * @return 快速登录的用户信息及是否被绑定
	 */
	@SuppressWarnings("rawtypes")
	public HashMap<String, Object> getQuickLoginData() {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				QUICK_LOGIN_PATH, Context.MODE_PRIVATE);
		// Missing entries default to an empty string and false, so the map always has both keys,
		// and an empty userJson means nothing was saved.
		String userJson = sharedPreferences.getString(QUICK_LOGIN_KEY, "");
		boolean isBinding = sharedPreferences.getBoolean(
				QUICK_LOGIN_BINDING_KEY, false);
		HashMap<String, Object> map = new HashMap();
		map.put(QUICK_LOGIN_KEY, userJson);
		map.put(QUICK_LOGIN_BINDING_KEY, isBinding);
		return map;
	}


	public static HashMap<String, Object> addCommon(Context context) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// lag is a correction in seconds that is added to the device clock. Example: a device
		// clock of 1000 seconds with a lag of 30 gives the timestamp "1030"; a lag of 0 leaves
		// 1000, the same result as skipping the add.
		long lag = WebUtil.getAPISystemTime(context);
		long timestamp = System.currentTimeMillis() / 1000;
		if (lag != 0) {
			timestamp += lag;
		}
		params.put("mobile", "android");
		params.put("phoneid", PhoneIdUtils.getPhoneId(context));
		// The timestamp is sent as a decimal string, not as a number.
		params.put("timestamp", timestamp + "");

		// pvc and game are read from string resources looked up by name, so every request carries
		// the values built into the host app's resources.
		params.put("pvc", context.getString(RHelper.getStringResIDByName(
				context, "com_7725_pvc")));

		params.put("game", context.getString(RHelper.getStringResIDByName(
				context, "com_7725_sdkProtocolGame")));
		Print.out("游戏名："
				+ context.getString(RHelper.getStringResIDByName(context,
						"com_7725_sdkProtocolGame")));

		return params;

	}

	/**
	 * 更新选择的服务器
	 */
	static void setServer(Context context) {
		String url = null;
		HashMap<String, Object> params = null;
		PropertiesUtils properties = new PropertiesUtils();

		url = properties.getProerties(context, "setServer_url");
		params = new HashMap<String, Object>();
		// Builds a fresh map from addCommon and the stored user, and runs on whatever thread calls
		// it; the public overloads call it from a new thread.
		params.putAll(addCommon(context));
		params.put("username", getCurrentName(context));// 上次登录的用户名
		params.put("logintime", UserDeclare.getUser(context).getLogintime());
		params.put("serverid", UserDeclare.getUser(context).getServerid());
		params.put("sign", SignUtils.getSign(context, params));
	
		try {
			// The reply stream is ignored; the alive heartbeat is sent only if the post did not
			// throw.
			HttpUtils
					.postByHttpClient(context,
							"setServer", url, params);
			HeartManager heartManager = HeartManager.getHeartManager(context);
			heartManager.sendMessage("alive", context);
		} catch (Exception e) {
		
			e.printStackTrace();
		}
	}

	public static void setServer(final Context context, String serverid) {
		setServer(context, serverid, "");
	}

	public static void setServer(final Context context, String serverid,
			String noticeUrl) {

		if (!CheckNetUtils.isNetworkConnected(context)) {
			// A static method has no Handler, so the toast is made directly on the calling thread.
			Toasts.makeText(context, context.getString(RHelper
					.getStringResIDByName(context, "p7725_sdk_text_no_net")));
			return;
		}

		if (serverid == null) {
			return;
		}

		if (!UserDeclare.isLogin(context)) {
			return;
		}

		// Local state is updated before the thread starts, so the background setServer reads the
		// new serverid and notice URL. The update stays in place even if the later report fails.
		UserDeclare.setServerid(context, serverid);
		UserDeclare.getUser(context).setServerid(serverid);
		UserDeclare.getUser(context).setNoticeUrl(noticeUrl);

		new Thread(new Runnable() {

			@Override
			public void run() {
				setServer(context);
			}
		}).start();

	}

	/**
	 * 更新选择的角色
	 */
	static void setRole(Context context) {
		String url = null;
		HashMap<String, Object> params = null;
		PropertiesUtils properties = new PropertiesUtils();

		// Sends the role that UserDeclare's user holds, so the role must be stored before this
		// runs, as the public overload does; like setServer, it does its network call on the
		// calling thread.
		url = properties.getProerties(context, "setRole_url");
		params = new HashMap<String, Object>();
		params.putAll(addCommon(context));
		params.put("username", getCurrentName(context));
		params.put("logintime", UserDeclare.getUser(context).getLogintime());
		params.put("roleid", UserDeclare.getUser(context).getRoleid());
		params.put("rolename", UserDeclare.getUser(context).getRolename());
		params.put("sign", SignUtils.getSign(context, params));

		try {
			HttpUtils.postByHttpClient(context, "setRole", url, params);
			HeartManager heartManager = HeartManager.getHeartManager(context);
			heartManager.sendMessage("alive", context);
		} catch (Exception e) {
		
			e.printStackTrace();
		}
	}

	public static void setRole(final Context context, String roleid,
			String rolename) {

		if (!CheckNetUtils.isNetworkConnected(context)) {
			Toasts.makeText(context, context.getString(RHelper
					.getStringResIDByName(context, "p7725_sdk_text_no_net")));
			return;
		}

		if (!UserDeclare.isLogin(context)) {
			return;
		}

		// The role is saved both through UserDeclare's setters and on the current User object
		// before the report thread reads it back. Unlike setServer, null values are not rejected
		// here.
		UserDeclare.setRole(context, rolename);
		UserDeclare.setRoleID(context, roleid);

		UserDeclare.getUser(context).setRoleid(roleid);
		UserDeclare.getUser(context).setRolename(rolename);

		new Thread(new Runnable() {

			@Override
			public void run() {
				setRole(context);
			}
		}).start();

	}

	/**
	 * 根据用户名从本地获取用户数据
	 * 
	 * @param context
	 * @param username
	 *            String，用户需逻辑名
	 * @return
	 */
	public User getUser(Context context, String username) {
		try {
			SharedPreferences sp = context.getSharedPreferences("user",
					Context.MODE_PRIVATE);
			// Looks up the raw reply that saveDataToXML stored; an unknown name yields the empty
			// default and therefore null.
			String userJson = sp.getString(username, "");
			Print.out("根据名" + username + "本地獲取到的getUser");
			if (userJson.equals("")) {
				return null;
			}
			JSONObject userJsonObject = new JSONObject(userJson);
			// parseJSON returns a User even when parsing fails partway, so a non-null result can
			// still have empty fields.
			User user = parseJSON(userJsonObject);

			return user;
		} catch (JSONException e) {
			
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * 解析JSONObject的用户数据
	 * 
	 * @param data
	 * @return
	 */
	public User parseJSON(JSONObject data) {
		User user = null;
		if (data == null) {
			return null;
		}
		user = new User();

		try {
			// Fields set before an exception are kept, so a reply without a valid data object
			// still yields a User that holds its code and message.
			parseUser(data, user);

		} catch (Exception e) {
		
			e.printStackTrace();
		}

		return user;

	}

	/**
	 * 解析Sting型的登录网络数据
	 * 
	 * @param json
	 * @return
	 */
	public User parseJSON(String json) {
		User user = null;
		JSONObject data = null;
		if (json == null) {
			return null;
		}
		user = new User();

		try {
			// Invalid JSON text gives an empty User rather than null; only a null string gives
			// null.
			data = new JSONObject(json);
			parseUser(data, user);

		} catch (Exception e) {
			
			e.printStackTrace();
		}

		return user;

	}

	/**
	 * 解析用户数据的公共代码
	 * 
	 * @param data
	 * @param user
	 * @throws JSONException
	 */
	private void parseUser(JSONObject data, User user) throws JSONException {
		user.setA(data.optString("a"));
		user.setMessage(data.optString("message"));
		user.setCode(data.optInt("code"));
		// optString also turns a nested data object into its JSON text, so data works whether the
		// server sends it as an object or as an escaped string. Absent fields become empty strings
		// or 0. Example: {"code":1,"message":"ok"} has no data, so only the first three setters
		// run.
		String userJson = data.optString("data");
		if (userJson == null || userJson.equals("")) {
			return;
		}
		JSONObject jsonData = new JSONObject(userJson);
		user.setAccesstoken(jsonData.optString("accesstoken"));
		user.setAccount_status(jsonData.optInt("account_status"));
		user.setChannel(jsonData.optString("channel"));
		user.setLogintime(jsonData.optString("logintime"));
		user.setNickname(jsonData.optString("nickname"));
		user.setOpenuid(jsonData.optString("openuid"));
		user.setPassword(jsonData.optString("password"));
		user.setRoleid(jsonData.optString("roleid"));
		user.setRolename(jsonData.optString("rolename"));
		user.setServerid(jsonData.optString("serverid"));
		user.setSex(jsonData.optString("sex"));
		user.setSign(jsonData.optString("sign"));
		user.setUserid(jsonData.optString("userid"));
		user.setUsername(jsonData.optString("username"));
		user.setBind_username(jsonData.optString("bind_username"));
		user.setGame(jsonData.optString("game"));
		user.setIsBind(jsonData.optString("is_bind"));

	}

	/**
	 * 从本地获取有关user数据
	 * 
	 * @return
	 */
	public HashMap<String, Object> getUserParams() {
		User user = UserDeclare.getUser(context);
		HashMap<String, Object> map = new HashMap<String, Object>();
		String username = getCurrentName(context);
		// The username comes from the locally saved reply for the autoname entry when one exists,
		// and otherwise from the autoname value itself; the token, nickname and login time always
		// come from UserDeclare's user.
		User userLocal = getUser(context, username);
		if (userLocal != null) {
			Print.out("user.getUsername(): " + userLocal.getUsername());
			map.put("username", userLocal.getUsername());
		} else {
			map.put("username", username);
		}
		map.put("accesstoken", user.getAccesstoken());
		map.put("nickname", user.getNickname());
		// The login time is exposed under the timestamp key, the same key autoLogin uses to send
		// it.
		map.put("timestamp", user.getLogintime());
		return map;
	}

	/***********************************************************************
	 * 绑定帐号
	 **********************************************************************/
	/**
	 * 绑定检查
	 * 
	 * @param username
	 *            用户名
	 * @param password
	 *            密码
	 * @param email
	 *            邮箱
	 * @return
	 */
	public JSONObject bindingCheck(String username, String password, String email) {

		// Unlike the login calls, the binding methods do not check the network first, so a failed
		// request falls into the catch and returns null without a toast.
		String url = null;
		HashMap<String, Object> params = null;
		PropertiesUtils properties = new PropertiesUtils();

		url = properties.getProerties(context, "bindingCheck_url");
		params = new HashMap<String, Object>();
		params.putAll(addCommon(context));
		params.put("username", username);
		params.put("password", password);
		params.put("email", email);
		params.put("sign", SignUtils.getSign(context, params));

		JSONObject data = null;
		String json;
		try {
			InputStream is = HttpUtils.postByHttpClient(context, "bindingCheck",
					url, params);
			json = WebUtil.read(is);
			data = new JSONObject(json);
			return data;
		} catch (Exception e) {
		
			e.printStackTrace();
		}

		return null;

	}
	
	/**
	 * 绑定一键登录数据
	 * 
	 * @param username 用户名
	 * @param password 密码
	 * @param email 邮箱
	 * @param quickLoginUsername 原自动生成的一键用户名
	 * @return JSONObject 绑定结果
	 */
	public JSONObject bindingQuickLoginData(String username, String password,
			String email, String quickLoginUsername) {

		String url = null;
		HashMap<String, Object> params = null;
		PropertiesUtils properties = new PropertiesUtils();

		url = properties.getProerties(context, "binding_url");
		params = new HashMap<String, Object>();
		params.putAll(addCommon(context));
		params.put("username", username);
		params.put("password", password);
		params.put("email", email);
		// oldusername names the quick-login account being bound. notice_uri is the URL stored by
		// the last setServer call, which is an empty string when the two-argument overload was
		// used.
		params.put("oldusername", quickLoginUsername);
		params.put("notice_uri", UserDeclare.getUser(context).getNoticeUrl());
		params.put("sign", SignUtils.getSign(context, params));

		JSONObject data = null;
		String json;
		try {
			InputStream is = HttpUtils.postByHttpClient(context, "bindingAutoRegs",
					url, params);
			json = WebUtil.read(is);
			data = new JSONObject(json);
			return data;
		} catch (Exception e) {
		
			e.printStackTrace();
		}

		return null;

	}
	
	/**
	 * 绑定帐号
	 * 
	 * @param username 用户名
	 * @param password 密码
	 * @param email 邮箱
	 * @param quickLoginUsername 原自动生成的一键用户名
	 * @return JSONObject 绑定结果
	 */
	public JSONObject bindingAccount(String username, String password,
			String email, String quickLoginUsername) {

		String url = null;
		HashMap<String, Object> params = null;
		PropertiesUtils properties = new PropertiesUtils();

		// Sends the same fields as bindingQuickLoginData; only the endpoint key and the action
		// name passed to HttpUtils differ.
		url = properties.getProerties(context, "binding_account_url");
		params = new HashMap<String, Object>();
		params.putAll(addCommon(context));
		params.put("username", username);
		params.put("password", password);
		params.put("email", email);
		params.put("oldusername", quickLoginUsername);
		params.put("notice_uri", UserDeclare.getUser(context).getNoticeUrl());
		params.put("sign", SignUtils.getSign(context, params));

		JSONObject data = null;
		String json;
		try {
			InputStream is = HttpUtils.postByHttpClient(context, "bindingAccount",
					url, params);
			json = WebUtil.read(is);
			Print.out("json ; " + json);
			data = new JSONObject(json);
			return data;
		} catch (Exception e) {
		
			e.printStackTrace();
		}

		return null;

	}
	

	/***********************************************************************
	 * 小号上报
	 **********************************************************************/
	/**
	 * 小号心跳上报
	 * 
	 * @param note
	 *            心跳信息包括
	 *            <p>
	 *            username 用户名
	 *            <p>
	 *            server 游戏服务器
	 *            <p>
	 *            role 平台账号角色名
	 *            <p>
	 *            roleid 平台账户角色id
	 *            <p>
	 *            phonebrand 手机品牌
	 *            <p>
	 *            version 操作系统版本
	 *            <p>
	 *            resolution 手机分辨率
	 *            <p>
	 *            state 上报状态
	 */
	public void heartbeatReporting(Note note) {

		String url = null;
		HashMap<String, Object> params = null;
		PropertiesUtils properties = new PropertiesUtils();

		url = properties.getProerties(context, "heartbeatReporting_url");
		params = new HashMap<String, Object>();
		params.putAll(addCommon(context));
		// note must not be null: its getters run before the try block, so an exception there
		// reaches the caller.
		params.put("username", note.getUsername());
		params.put("server", note.getServer());
		params.put("role", note.getRole());
		params.put("roleid", note.getRoleid());
		params.put("phonebrand", note.getPhonebrand());
		params.put("version", note.getVersion());
		params.put("resolution", note.getResolution());
		// The Note's state is sent under the status key.
		params.put("status", note.getState());
		params.put("accesstoken", note.getAccesstoken());
		params.put("sign", SignUtils.getSign(context, params));

		String json;
		try {
			InputStream is = HttpUtils.postByHttpClient(context, "heartbeatReporting",
					url, params);
			json = WebUtil.read(is);
			// The reply is only logged; nothing is returned or stored.
			Print.out(json != null ? json : "null");
		} catch (Exception e) {
			
			e.printStackTrace();
		}

	}

	public String getSdkRuntimeConf() {
		if (!CheckNetUtils.isNetworkConnected(context)) {
			if (mHandler != null)
				mHandler.post(runnable);

			return null;
		}
		String url = null;
		HashMap<String, Object> params = null;

		PropertiesUtils properties = new PropertiesUtils();
		url = properties.getProerties(context, "getSdkRuntimeConf_url");
		params = new HashMap<String, Object>();
		params.putAll(addCommon(context));
		params.put("sign", SignUtils.getSign(context, params));
		String json = "";
		try {
			Print.out("getSdkRuntimeConf接口: " + url);
			InputStream is = HttpUtils.postByHttpClient(context,
					"getSdkRuntimeConf", url, params);
			// The reply is returned as raw text; null means either no network or a failed request.
			json = WebUtil.read(is);
			return json;
		} catch (Exception e) {
		
			e.printStackTrace();
		}

		return null;
	}

	public void parseCof(String data) {

		// Null or empty data writes nothing to the cof file.
		if (data == null || data.equals("")) {

			return;
		}

		SharedPreferences sp = context.getSharedPreferences("cof",
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		try {
			JSONObject json = new JSONObject(data);
			// getString makes data required: a reply without it throws JSONException, and the
			// finally block then commits nothing new.
			JSONObject jsonObject = new JSONObject(json.getString("data"));
			String session_id = jsonObject.optString("session_id");
			String timestamp = jsonObject.optString("timestamp");
			String facebookFunsUrl = jsonObject.optString("fb_site");
			// visible_float defaults to "0" when absent. fb_site and clockData default to empty
			// and are written even when empty, overwriting earlier values.
			String visibleFloat = jsonObject.optString("visible_float", "0");
			String heartbeat_frequency = jsonObject
					.optString("heartbeat_frequency");

			editor.putString("fb_site", facebookFunsUrl);
			editor.putString("clockData", jsonObject.optString("clockData"));
			editor.putString("visible_float", visibleFloat);
			// session_id and heartbeat_frequency are written only when present, so an empty value
			// keeps the previous one.
			if (session_id != null && !session_id.equals("")) {
				editor.putString("session_id", session_id);
			}

			// Both an empty timestamp and the literal text "null" are skipped, leaving the stored
			// lag as it was.
			if (timestamp != null && !timestamp.equals("")
					&& !"null".equals(timestamp)) {

				// lag is server time minus device time, in seconds. Example: a server timestamp of
				// 5000 read at device time 4990 stores 10, and a server clock that runs behind
				// gives a negative lag.
				long timeServer = Long.valueOf(timestamp);
				long timeLoad = System.currentTimeMillis() / 1000;
				long lag = timeServer - timeLoad;

				editor.putLong("lag", lag);

			}
			if (heartbeat_frequency != null && !heartbeat_frequency.equals("")) {

				editor.putString("heartbeat_frequency", heartbeat_frequency);

			}

			String push_adv_str = jsonObject.optString("push_adv");
			if (push_adv_str != null && !"".equals(push_adv_str)) {
				JSONArray push_adv_json = new JSONArray(push_adv_str);

				// Every element writes the same image and android_link keys, so only the last
				// advertisement's values remain after the loop.
				for (int i = 0; i < push_adv_json.length(); i++) {
					JSONObject json_adv = push_adv_json.getJSONObject(i);
					editor.putString("image", json_adv.optString("image"));
					editor.putString("android_link",
							json_adv.optString("android_link"));
				}

			}

		} catch (JSONException e) {
	
			e.printStackTrace();
		} finally {
			// Committing in finally keeps whatever was put before a parse error, so a reply can
			// end up stored in part.
			editor.commit();
		}

	}

	public String getConfByKey(String key) {
		SharedPreferences sp = context.getSharedPreferences("cof",
				Context.MODE_PRIVATE);
		// A missing key returns the empty string. lag is stored with putLong, so it is not one of
		// the string keys this method is meant to read.
		return sp.getString(key, "");
	}

	/**
	 * 获取充值记录
	 * 
	 * @return 充值记录内容
	 */
	public ArrayList<HashMap<String, Object>> getDepositsRecord() {

		if (!CheckNetUtils.isNetworkConnected(context)) {
			if (mHandler != null)
				mHandler.post(runnable);

			return null;
		}

		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map;
		try {
			String url = properties.getProerties(context, "deposits_url");
			HashMap<String, Object> params = addCommon(context);
			params.put("username", getCurrentName(context));
			params.put("sign", SignUtils.getSign(context, params));

			InputStream is = HttpUtils.postByHttpClient(context, "payRecord",
					url, params);

			String result = StreamUtils.read(is);

			// null covers no network, an empty reply and any exception, while an empty list means
			// the server answered with no records, so callers can tell the two cases apart.
			if (result == null || result.equals("")) {
				return null;
			}
			JSONObject jsonObjects = new JSONObject(result);
			String data = jsonObjects.optString("data", "");
			if (data.equals("[]") || data.equals("")) {
				return list;
			}
			// The data field is read again, this time as an array; a value that is not an array
			// throws and the method returns null.
			JSONArray jsonArray = jsonObjects.getJSONArray("data");

			int len = jsonArray.length();

			for (int i = 0; i < len; i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				map = new HashMap<String, Object>();
				// Server keys are renamed to deposit_record_ keys. Example:
				// {"data":[{"gold":"10","money":"1"}]} gives one map with deposit_record_gold
				// "10", deposit_record_money "1" and empty strings for game, way and time.
				map.put("deposit_record_game", jsonObject.optString("game", ""));
				map.put("deposit_record_way", jsonObject.optString("paycode", ""));
				map.put("deposit_record_gold", jsonObject.optString("gold", ""));
				map.put("deposit_record_money",
						jsonObject.optString("money", ""));
				map.put("deposit_record_time", jsonObject.optString("time", ""));
				list.add(map);
			}

		} catch (Exception e1) {
		
			e1.printStackTrace();
			return null;
		}

		return list;

	}

	/**
	 * 网络异常反馈
	 * 
	 * @param error
	 *            反馈的内容信息
	 * @return 网络返回结果
	 */
	public String networkerror(NetworkError error) {

		if (!CheckNetUtils.isNetworkConnected(context)) {
			if (mHandler != null)
				mHandler.post(runnable);

			return null;
		}

		String url = null;
		HashMap<String, Object> params = null;
		PropertiesUtils properties = new PropertiesUtils();

		url = properties.getProerties(context, "networkerror_url");
		params = new HashMap<String, Object>();
		params.putAll(addCommon(context));
		// The fields of error are read directly, so error must be non-null.
		params.put("time", error.ntime);
		params.put("action", error.naction);
		params.put("code", error.ncode);
		params.put("status", error.nstatus);
		params.put("sign", SignUtils.getSign(context, params));

		String json;
		try {
			InputStream is = HttpUtils.postByHttpClient(context, "catchNetworkError",
					url, params);
			json = WebUtil.read(is);
			// The reply text is logged and then returned; null means no network or a failed
			// request.
			Print.out(json != null ? json : "null");
			return json;
		} catch (Exception e) {
		
			e.printStackTrace();
		}

		return null;

	}

	public static boolean isEnableThirdPartyPayment() {
		return enableThirdPayment;
	}

	public static void setEnableThirdPartyPayment(boolean enable) {
		enableThirdPayment = enable;
	}

}
