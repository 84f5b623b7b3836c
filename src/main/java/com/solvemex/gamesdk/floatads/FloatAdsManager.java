/*
 * Runs one floating ad icon over the screen. init adds a FloatAdsView sized from Common.W and
 * Common.H, then a background thread fetches the ad list and timing; if any ads arrive, a
 * one-second timer keeps the icon hidden for floatAdInterval seconds and shown for floatAdMaintain
 * seconds, changing to the next ad as it hides. init must run on a thread with a Looper, since UI
 * changes are posted through its Handler.
 */
package com.solvemex.gamesdk.floatads;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.solvemex.gamesdk.common.Common;
import com.solvemex.gamesdk.entity.FloatAd;
import com.solvemex.gamesdk.manager.UserManager;
import com.solvemex.gamesdk.util.HttpUtils;
import com.solvemex.gamesdk.util.PropertiesUtils;
import com.solvemex.gamesdk.util.SignUtils;
import com.solvemex.gamesdk.util.WebUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class FloatAdsManager {
	private static FloatAdsManager _instance;
	public static FloatAdsManager instance(){
		if(_instance == null) {
			_instance = new FloatAdsManager();
		}
		return _instance;
	}
	private static String tag = "FloatAds";
	private FloatAdsView floatAdsView;
	private List<FloatAd> floatAdList = new ArrayList<FloatAd>();
	private int floatAdInterval = 5*60;    //单位：秒。例：5分钟显示一次
	private int floatAdMaintain = 1*60;    //单位：秒。例：持续1分钟
	private int curFloatAdIndex = 0;
	private int _initX;
	private int _initY;
	private Context context;
	private Timer timer;
	private Handler handler;
	/**
	 * Epoch second at which the current hidden or shown phase began; each tick measures elapsed
	 * time from it.
	 */
	private int timerCounter;
	private boolean isPause = false;
	
	public static void init(Context activity, int x, int y){
		// A repeated init while the view exists is ignored, keeping the first context and
		// position.
		if(instance().floatAdsView != null) {
			return;
		}
		instance().context = activity;
		instance()._initX = x;
		instance()._initY = y;
		// Bound to the calling thread's Looper; timer ticks post visibility and image changes
		// through it.
		instance().handler = new Handler();
		instance().show();
		
		new Thread(new Runnable(){
			public void run(){
				instance().getFloatAdsConf();
			}
		}).start();
	}

	static WindowManager windowManager = null;
	static WindowManager.LayoutParams windowManagerParams = null;
	private void show() {
		windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		windowManagerParams = new WindowManager.LayoutParams();
		floatAdsView = new FloatAdsView(context, null, windowManager, windowManagerParams);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Same swap as Common.screenStatus, so the scaling below uses W and H matching the current
		// orientation.
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) { //竖屏
			if (Common.W != 720) {
				float temp = Common.W;
				Common.W = Common.H;
				Common.H = temp;
			}
	    } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){ //横屏
	    	if (Common.W != 1280) {
	    		float temp = Common.W;
				Common.W = Common.H;
				Common.H = temp;
			}
	    }
		windowManagerParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		windowManagerParams.format = PixelFormat.RGBA_8888;
		// The icon never takes key focus, and touches outside it pass to the windows behind.
		windowManagerParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		windowManagerParams.gravity = Gravity.LEFT | Gravity.TOP;
		windowManagerParams.x = _initX;
		windowManagerParams.y = _initY;
		// Scales a 95 by 104 icon from the W by H reference to the real screen, e.g. 1920x1080
		// landscape with W=1280, H=720 gives height 1080*104/720 = 156 and width 1920*95/1280 =
		// 142.5, truncated to 142.
		float h_scale = 104.00f/Common.H;
		float w_scale = 95.00f/Common.W;
		
		int win_h = (int)(dm.heightPixels*h_scale);
		int win_w = (int)(dm.widthPixels*w_scale);
		windowManagerParams.height = win_h;
		windowManagerParams.width = win_w;
		
		windowManager.addView(floatAdsView, windowManagerParams);
	}
	
	private int getCurrentTime(){
		return (int)(System.currentTimeMillis()/1000);
	}
	
	private void startTimer(){
		if(timer != null) {
			return;
		}
		Log.i(tag, "startTimer");
		timer = new java.util.Timer(true);

		timerCounter = getCurrentTime();
		TimerTask task = new TimerTask() {
			public void run() {
				
				// Paused ticks leave timerCounter untouched, so time spent paused counts toward
				// the current phase once ticks resume.
				if(floatAdsView == null || isPause) {
					return;
				}

				int currentTime = getCurrentTime();
				
				if(floatAdsView.getVisibility() == View.GONE){ //如果是隐藏状态
					if(currentTime - timerCounter >= floatAdInterval) {
						handler.post(new Runnable(){
			                public void run(){
			                	floatAdsView.setVisibility(View.VISIBLE);
			                }
			            });
						timerCounter = currentTime;
					}
				} else { //如果是显示状态
					// The view starts visible with no image, so the first ad image is loaded
					// floatAdMaintain seconds after the timer starts, while hiding, and appears
					// floatAdInterval seconds later.
					if(currentTime - timerCounter >= floatAdMaintain) {
						timerCounter = currentTime;
						handler.post(new Runnable(){
			                public void run(){
								FloatAd ad = getNextFloatAd();
								floatAdsView.setVisibility(View.GONE);
				                floatAdsView.changeImage(ad.getId(), ad.getPic(), ad.getLink());
			                }
			            });
					}
				}
			}
		};
		timer.schedule(task, 1000, 1000);
	}

	public FloatAd getNextFloatAd() {
		// Returns null on an empty list; otherwise cycles, e.g. with three ads it returns indices
		// 0, 1, 2, 0.
		if(floatAdList.size() == 0) {
			return null;
		}
		if(curFloatAdIndex >= floatAdList.size()) {
			curFloatAdIndex = 0;
		}
		
		FloatAd ret = floatAdList.get(curFloatAdIndex);
		curFloatAdIndex++;
		return ret;
	}

	public int getFloatAdInterval() {
		return this.floatAdInterval;
	}
	
	public int getFloatAdMaintain() {
		return this.floatAdMaintain;
	}
	
	/**
	 * Hides the icon at once; the timer keeps running but its ticks do nothing until onResume.
	 */
	public void onPause() {
		isPause = true;
		if(floatAdsView != null) {
			floatAdsView.setVisibility(View.GONE);
		}
	}
	
	public void onResume() {
		isPause = false;
	}

	public void onDestroy() {
		if (windowManager != null && floatAdsView != null) {
			windowManager.removeView(floatAdsView);
			windowManager = null;
			windowManagerParams = null;
			// Clearing floatAdsView lets a later init build a new view.
			floatAdsView = null;
		}

		if(timer != null) {
			timer.cancel();
			timer = null;
			// Drops visibility and image changes already posted but not yet run.
			handler.removeCallbacksAndMessages(null);
		}
	}

	//获取广告
	private String getFloatAdsConf() {
		String url = null;
		HashMap<String, Object> params = null;
		PropertiesUtils properties = new PropertiesUtils();
		url = properties.getProerties(context, "floatads_url");
		params = new HashMap<String, Object>();
		params.putAll(UserManager.addCommon(context));
		// The signature is computed before sign is added, so it covers only the common parameters.
		params.put("sign", SignUtils.getSign(context, params));

		try {
			Log.i(tag, "floatAds接口: "+url);
			InputStream is = HttpUtils.postByHttpClient(context, "floatAds", url, params);
			String json = WebUtil.read(is);
			Log.i(tag, "floatAds返回: "+json);
			parseFloatAdsConf(json);
			return json;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	private void parseFloatAdsConf(String data) {
		// Cleared first, so an empty or failed response leaves no ads and the timer never starts.
		floatAdList.clear();
		if(data == null || data.equals("")) { //没有获取到数据
			return;
		}
		
		try {
			JSONObject json = new JSONObject(data);
			JSONObject jsonData = json.getJSONObject("data");
			JSONArray jsAds = jsonData.getJSONArray("ads");
			// A missing conf object throws before any ad is added; a bad ad entry or timing value
			// after some ads are added leaves them listed but the timer unstarted.
			JSONObject jsConf = jsonData.getJSONObject("conf");
			
			for(int i=0; i<jsAds.length(); i++) {
				JSONObject obj = jsAds.getJSONObject(i);
				FloatAd ad = new FloatAd();
				ad.setId(obj.getString("id"));
				ad.setPic(obj.getString("pic"));
				ad.setLink(obj.getString("link"));
				floatAdList.add(ad);
			}
			
			floatAdInterval = Integer.parseInt(jsConf.getString("interval"));
			floatAdMaintain = Integer.parseInt(jsConf.getString("maintain"));
			
			//容错处理
			if(floatAdInterval < 0) {
				// A negative interval becomes 0, so a hidden icon reappears on the next tick.
				floatAdInterval = 0;
			}
			
			if(floatAdMaintain <= 0) {
				// A zero or negative display time falls back to 60 seconds.
				floatAdMaintain = 60;
			}
			
			if(floatAdList.size() > 0) {
				startTimer();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reports a click with its type and ad id on a new thread; the response is not read.
	 */
	public void addClickLog(final Context context, final int type, final String adid){
		new Thread(new Runnable(){
			public void run(){
				String url = null;
				HashMap<String, Object> params = null;
				PropertiesUtils properties = new PropertiesUtils();
				url = properties.getProerties(context, "adclick_url");
				params = new HashMap<String, Object>();
				params.putAll(UserManager.addCommon(context));
				params.put("type", type);
				params.put("id", adid);
				params.put("sign", SignUtils.getSign(context, params));

				try {
					HttpUtils.postByHttpClient(context, "adclick", url, params);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
		
	}
	
}
