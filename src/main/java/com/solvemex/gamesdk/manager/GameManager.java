/*
 * Fetches recommended-game data from the server: a paged game list, an ad list and one game's
 * details. Each call first checks the network. When offline, it posts mRunnable to mHandler to
 * show a no-network toast and returns null. Otherwise it builds the common parameters, adds the
 * request fields, signs them last, posts them to a URL read from properties and parses the JSON
 * reply. Failures are printed and give null, or for getAdList the ads parsed so far.
 */
package com.solvemex.gamesdk.manager;

import android.content.Context;
import android.os.Handler;

import com.solvemex.gamesdk.entity.Advertisement;
import com.solvemex.gamesdk.entity.RecommendGame;
import com.solvemex.gamesdk.util.CheckNetUtils;
import com.solvemex.gamesdk.util.HttpUtils;
import com.solvemex.gamesdk.util.Print;
import com.solvemex.gamesdk.util.PropertiesUtils;
import com.solvemex.gamesdk.util.RHelper;
import com.solvemex.gamesdk.util.SignUtils;
import com.solvemex.gamesdk.util.StreamUtils;
import com.solvemex.gamesdk.util.Toasts;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameManager {
	
	public static final String NEXT = "next";
	public static final String GAME_LIST = "gameList";
	PropertiesUtils mProperties = new PropertiesUtils();
	Context mContext;
	Runnable mRunnable;
	Handler mHandler;
		
	/**
	 * 构造方法
	 * @param context
	 * @param handler 用于在无网络时提示
	 */
	public GameManager(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
		// The toast runs on whatever thread owns mHandler, and nothing is shown when no handler
		// was given.
		mRunnable = new Runnable(){
			public void run() {
				Toasts.makeText(context, context.getString(RHelper
						.getStringResIDByName(context, "p7725_sdk_text_no_net")));
			}
		};
	}

	public HashMap<String,Object> getGameList(int page, int limit){
		if( !CheckNetUtils.isNetworkConnected(mContext) ){
			if(mHandler!=null) mHandler.post(mRunnable);
			return null;
		}
		ArrayList<RecommendGame> games;
		HashMap<String,Object> params;
		String serviceType = "games";
		boolean next = false;
		try {
			games = new ArrayList<RecommendGame>();
			String url = mProperties.getProerties(mContext, "game_list_url");
			// The map from addCommon is reused: after the request it is cleared and refilled with
			// the GAME_LIST and NEXT results.
			params = UserManager.addCommon(mContext);
			params.put("page", page);
			params.put("limit", limit);
			// Signing happens after page and limit are added so the sign covers them.
			params.put("sign", SignUtils.getSign(mContext, params));
			InputStream is = HttpUtils.postByHttpClient(mContext, serviceType, url, params);
			String result = StreamUtils.read(is);
			// Expected reply shape is {"data":{"next":true,"rows":[...]}}. A missing data falls
			// back to "{}", and a missing rows then makes new JSONArray("") throw, so the method
			// returns null.
			JSONObject json = new JSONObject( result );
			String data = json.optString("data", "{}");
			JSONObject dataJson = new JSONObject(data);
			// optBoolean yields false when the key is absent.
			next = dataJson.optBoolean("next");
			JSONArray array = new JSONArray(dataJson.optString("rows"));
			int len = array.length();
			if(array!=null&&len>0){
				for(int i=0;i<len;i++){
					JSONObject gameJson = array.getJSONObject(i);
					RecommendGame recommendGame = new RecommendGame(gameJson);
					Print.out("recommendGame : " + recommendGame);
					games.add(recommendGame);
				}
			}
			params.clear();
			// Callers read the game list under GAME_LIST and the Boolean under NEXT.
			params.put(GAME_LIST, games);
			params.put(NEXT, next);
			return params;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public ArrayList<Advertisement> getAdList(){
		if( !CheckNetUtils.isNetworkConnected(mContext) ){
			if(mHandler!=null) mHandler.post(mRunnable);
			return null;
		}
		ArrayList<Advertisement> advertisements = null;
		HashMap<String,Object> params;
		String serviceType = "advList";
		try {
			String url = mProperties.getProerties(mContext, "ad_list_url");
			params = UserManager.addCommon(mContext);
			params.put("sign", SignUtils.getSign(mContext, params));
			InputStream is = HttpUtils.postByHttpClient(mContext, serviceType, url, params);
			String result = StreamUtils.read(is);
			JSONObject jsonObjects = new JSONObject(result);
			// getJSONArray throws if data is missing or not an array, which returns null; an
			// exception inside the loop instead returns the ads parsed so far.
			JSONArray jsonArray = jsonObjects.getJSONArray("data");
			int len = jsonArray.length();
			advertisements = new ArrayList<Advertisement>();
			for (int i = 0; i < len; i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				Advertisement advertisement = new Advertisement();
				advertisement.alias = jsonObject.optString("game");
				advertisement.image = jsonObject.optString("image");
				advertisements.add(advertisement);
			}
			return advertisements;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return advertisements;
	}
	
	public RecommendGame getGameDetail( String alias ){
		if( !CheckNetUtils.isNetworkConnected(mContext) ){
			if(mHandler!=null) mHandler.post(mRunnable);
			return null;
		}
		RecommendGame recommendGame = null;
		HashMap<String,Object> params;
		String serviceType = "gameInfo";
		try {
			String url = mProperties.getProerties(mContext, "game_detail_url");
			params = UserManager.addCommon(mContext);
			params.put("alias", alias);
			params.put("sign", SignUtils.getSign(mContext, params));
			InputStream is = HttpUtils.postByHttpClient(mContext, serviceType, url, params);
			String result = StreamUtils.read(is);
			JSONObject jsonObjects = new JSONObject(result);
			// optJSONObject gives null when data is missing or not an object, and that null goes
			// straight to the RecommendGame constructor.
			JSONObject gameJson = jsonObjects.optJSONObject("data");
			recommendGame = new RecommendGame(gameJson);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return recommendGame;
	}
	
}
