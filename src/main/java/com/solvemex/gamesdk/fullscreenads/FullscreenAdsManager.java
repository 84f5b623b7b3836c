/*
 * Fetches the full-screen ad list from a configured URL and starts FullscreenAdsActivity with it,
 * unless the user has asked not to see the ads again that day. init must run first: it stores the
 * context every other method uses and starts a background fetch. If show is called before the list
 * has arrived, the request is remembered, and parseFullscreenAdsConf calls show itself once ads
 * are parsed. The not-show-today mark is a timestamp in shared preferences, compared by calendar
 * day.
 */
package com.solvemex.gamesdk.fullscreenads;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.solvemex.gamesdk.entity.FloatAd;
import com.solvemex.gamesdk.manager.UserManager;
import com.solvemex.gamesdk.util.HttpUtils;
import com.solvemex.gamesdk.util.PropertiesUtils;
import com.solvemex.gamesdk.util.SignUtils;
import com.solvemex.gamesdk.util.WebUtil;

import java.io.InputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FullscreenAdsManager {

	private static FullscreenAdsManager _instance;

	public static String FULL_SCREEN_ADS_LIST_KEY = "FULL_SCREEN_ADS_LIST";

	private Context context;
	private static String tag = "FullscreenAds";

	private List<FloatAd> fullscreenAdList = new ArrayList<FloatAd>();
	/**
	 * Set by show when no ads are loaded yet, and cleared by parseFullscreenAdsConf when it
	 * replays the show.
	 */
	private boolean waitingToShow = false;

	public static FullscreenAdsManager instance() {
		if (_instance == null) {
			_instance = new FullscreenAdsManager();
		}
		return _instance;
	}

	/**
	 * The stored context is reused by the request, by the preference methods and by a deferred
	 * show.
	 */
	public static void init(Context context) {
		FullscreenAdsManager.instance().context = context;

		Thread thread = new Thread(new Runnable() {
			public void run() {
				FullscreenAdsManager.instance().getFullscreenAdsConf();
			}
		});
		thread.start();
	}

    public synchronized void show(Context context){

		if(!isShowToday()){
			return;
		}

		// Ads not loaded yet: show them once the configuration arrives
		if(fullscreenAdList == null || fullscreenAdList.isEmpty()){
			waitingToShow = true;
			return;
		}

		Intent intent = new Intent(context,FullscreenAdsActivity.class);
		// The list is an ArrayList, which is Serializable, so it can travel as an intent extra.
		intent.putExtra(FULL_SCREEN_ADS_LIST_KEY, (Serializable)fullscreenAdList);
		context.startActivity(intent);
	}

	public void setNotShowToday() {

		SharedPreferences sp = context.getSharedPreferences("fullscreenad",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Stores the current time rather than a flag; isShowToday compares its day with today.
		editor.putLong("not_show_today", System.currentTimeMillis());
		editor.commit();
	}

	public boolean isShowToday() {

		SharedPreferences sp = context.getSharedPreferences("fullscreenad",
				Context.MODE_PRIVATE);

		// Zero, the default, means the mark was never set.
		long notshowday = sp.getLong("not_show_today", 0);
		if (notshowday == 0) {
			return true;
		}
		SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd");
		String checkday = fmt.format(new Date(notshowday));
		String today = fmt.format(new Date());

		// Compared as yyyyMMdd strings in the default time zone, so a mark set one minute before
		// midnight stops blocking one minute later.
		return !checkday.equalsIgnoreCase(today);
	}

	private String getFullscreenAdsConf() {

		String url = null;
		InputStream is = null;
		HashMap<String, Object> params = null;

		PropertiesUtils properties = new PropertiesUtils();
		url = properties.getProerties(context, "fullscreenads_url");

		params = new HashMap<String, Object>();
		params.putAll(UserManager.addCommon(context));

		// The signature is computed over the common parameters and added only afterwards, so it
		// does not cover itself.
		params.put("sign", SignUtils.getSign(context, params));

		try {
			Log.i(tag, "fullscreenAds接口: " + url);
			is = HttpUtils.postByHttpClient(context, "fullscreenAds", url, params);
			String json = WebUtil.read(is);
			Log.i(tag, "fullscreenAds返回: " + json);
			// Parsing runs on the background fetch thread, and so does any deferred show it
			// triggers.
			parseFullscreenAdsConf(json);

			return json;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private synchronized void parseFullscreenAdsConf(String data) {

		// Cleared before parsing, so an empty, null or failed response leaves no old ads; an entry
		// missing id, pic or link makes getString throw, which stops parsing, keeps the earlier
		// ads and skips any deferred show.
		fullscreenAdList.clear();

		if (data == null || data.equals(""))
			return;

		try {
			JSONObject json = new JSONObject(data);
			JSONArray jsAds = json.getJSONArray("data");
			for (int i = 0; i < jsAds.length(); i++) {
				JSONObject obj = jsAds.getJSONObject(i);
				FloatAd ad = new FloatAd();
				ad.setId(obj.getString("id"));
				ad.setPic(obj.getString("pic"));
				ad.setLink(obj.getString("link"));

				fullscreenAdList.add(ad);
			}
			if (waitingToShow) {
				waitingToShow = false;
				// show is synchronized like this method, so the same thread simply re-enters the
				// lock.
				show(context);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
