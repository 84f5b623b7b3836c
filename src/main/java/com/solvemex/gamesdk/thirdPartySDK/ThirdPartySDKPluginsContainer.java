/*
 * Builds a process-wide list of optional third-party plugins and passes game lifecycle and
 * purchase events on to them. init creates the single instance once and calls initSDK, which calls
 * each getter in a fixed order. Each getter reads an enable flag from a string resource, caches
 * it, and returns that plugin's own singleton only when the flag is exactly "true". Enabled
 * plugins go into the static allPlugins list, and every forwarding method walks that list in the
 * order the plugins were added. getSingleton returns null until init has run, so init must come
 * before any forwarding call.
 */
package com.solvemex.gamesdk.thirdPartySDK;

import android.content.Context;
import android.content.Intent;

import com.solvemex.gamesdk.util.RHelper;

import java.util.LinkedList;
import java.util.List;

public class ThirdPartySDKPluginsContainer {
	/**
	 * Set once by init and never cleared, so later init calls do nothing, even when they pass a
	 * different Context.
	 */
	private static ThirdPartySDKPluginsContainer _thirdPartySDKPluginsContainer;
	
	/**
	 * Filled only by initSDK. Its order (AirPush, KuADCPA, Chartboost, Appma, AppsFlyer, Jpush) is
	 * the order in which every event reaches the plugins.
	 */
	private static List<IThirdPartyPlugin> allPlugins = new LinkedList<IThirdPartyPlugin>();
	
	/**
	 * The enable flags are cached after the first read, so later changes to the resources are not
	 * seen; null means the flag has not been read yet.
	 */
	private String _enableMobileAirPushAdvertisementTracker ;
	private String _enableMobileKuADCPAAdvertisementTracker ;
	private String _enableChartboostTracker ;
	private String _enableAppsFlyerTracker;
	private String _enableAppmaTracker;
	private String _enableJpush;

	public static void init(Context context){
		if(_thirdPartySDKPluginsContainer==null){
			_thirdPartySDKPluginsContainer = new ThirdPartySDKPluginsContainer();
			// initSDK runs on the new instance, so the enable flags are cached in this single
			// object.
			_thirdPartySDKPluginsContainer.initSDK(context);
		}
	}
	/**
	 * 获取单例类的实例
	 * @return
	 */
	public static ThirdPartySDKPluginsContainer getSingleton(){
		// Returns null until init has been called.
		return _thirdPartySDKPluginsContainer;
	}
	
	/**
	 * 获取AirPushSDK广告追踪插件
	 * @param context
	 * @return
	 */
	public IThirdPartyPlugin getAirPushAdvertisementTracker(Context context){
		// The resource is read only on the first call. Any value other than exactly "true", such
		// as "True" or "false", leaves the plugin disabled, and the method returns null.
		if(_enableMobileAirPushAdvertisementTracker==null){
			_enableMobileAirPushAdvertisementTracker = context.getString(
					RHelper.getStringResIDByName(context, "com_7725_enable_mobile_airpush_advertisement_tracker"));
		}
		if("true".equals(_enableMobileAirPushAdvertisementTracker))
			return AirPushSDK.getSingleton(context);
		return null;
	}
	
	/**
	 * 获取KuADCPA广告追踪插件
	 * @param context
	 * @return
	 */
	public IThirdPartyPlugin getKuADCPAAdvertisementTracker(Context context){
		// Uses the same cached-flag rule as the AirPush getter.
		if(_enableMobileKuADCPAAdvertisementTracker==null){
			_enableMobileKuADCPAAdvertisementTracker = 
					context.getString(RHelper.getStringResIDByName(context, "com_7725_enable_mobile_kuadcpa_advertisement_tracker"));
		}
		if("true".equals(_enableMobileKuADCPAAdvertisementTracker))
			return KuADCPASDK.getSingleton(context);
		return null;
	}
	
	/**
	 * 获取ChartboostSDK广告追踪插件
	 * @param context
	 * @return
	 */
	public IThirdPartyPlugin getChartboostSDKPlugin(Context context){
		if(_enableChartboostTracker == null){
			_enableChartboostTracker = context.getString(
					RHelper.getStringResIDByName(context, "com_7725_enable_mobile_charboost_advertisement_tracker"));
		}
		if("true".equals(_enableChartboostTracker))
			return ChartboostSDK.getSingleton(context);
		return null;
	}
	
	/**
	 * 获取appma广告追踪插件
	 * @param context
	 * @return
	 */
	public IThirdPartyPlugin getAppmaSDKPlugin(Context context){
		if(_enableAppmaTracker == null){
			_enableAppmaTracker = context.getString(
					RHelper.getStringResIDByName(context, "com_7725_enable_mobile_appma_advertisement_tracker"));
		}
		if("true".equals(_enableAppmaTracker))
			return AppmaSDK.getSingleton(context);
		return null;
	}
	
	/**
	 * 获取appsFlyer广告追踪插件
	 * @param context
	 * @return
	 */
	public IThirdPartyPlugin getAppsFlyerSDKPlugin(Context context){
		if(_enableAppsFlyerTracker == null){
			_enableAppsFlyerTracker = context.getString(
					RHelper.getStringResIDByName(context, "com_7725_enable_mobile_appsflyer_advertisement_tracker"));
		}
		if("true".equals(_enableAppsFlyerTracker))
			return AppsFlyerSDK.getSingleton(context);
		return null;
	}
	/**
	 * 获取Jpush广告追踪插件
	 * @param context
	 * @return
	 */
	public IThirdPartyPlugin getJpushSDKPlugin(Context context){
		if(_enableJpush == null){
			_enableJpush = context.getString(
					RHelper.getStringResIDByName(context, "com_7725_enable_mobile_jpush_advertisement_tracker"));
		}
		if("true".equals(_enableJpush))
			return JpushSDK.getSingleton(context);
		return null;
	}
	
	/*
	 * 初始化第三方插件
	 */
	private void initSDK(Context context){
		// One try covers all six lookups. If one throws, the plugins after it are not added, while
		// those already added stay in the list.
		try {
			IThirdPartyPlugin thirdParty = null;
			/**
			 * 外部广告平台---airPush
			 */
			thirdParty = getAirPushAdvertisementTracker(context);
			if(thirdParty!=null) 
				allPlugins.add(thirdParty);
			/**
			 * 外部广告平台---KuADCPA
			 */
			thirdParty = getKuADCPAAdvertisementTracker(context);
			if(thirdParty!=null) 
				allPlugins.add(thirdParty);
			/**
			 * 外部广告平台---Charboost
			 */
			thirdParty = getChartboostSDKPlugin(context);
			if(thirdParty!=null) 
				allPlugins.add(thirdParty);
			/**
			 * 外部广告平台---Appma
			 */
			thirdParty = getAppmaSDKPlugin(context);
			if(thirdParty!=null) 
				allPlugins.add(thirdParty);
			/**
			 * 外部广告平台---AppsFlyer
			 */
			thirdParty = getAppsFlyerSDKPlugin(context);
			if(thirdParty!=null) 
				allPlugins.add(thirdParty);
			/**
			 * Jpush SDK
			 */
			thirdParty = getJpushSDKPlugin(context);
			if(thirdParty!=null) 
				allPlugins.add(thirdParty);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 在调用各游戏activity的onCreate()方法时调用
	 */
	public void onCreate(Context context){
		try {
			// A plugin that throws ends the loop, so the plugins after it miss this event; the
			// exception is only printed. The other forwarding methods below work the same way.
			for(IThirdPartyPlugin p : allPlugins){
				p.onCreate(context);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 在调用各游戏activity的onStart()方法时调用
	 */
	public void onStart(Context context){
		try {
			for(IThirdPartyPlugin p : allPlugins){
				p.onStart(context);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 在调用各游戏activity的onDestroy()方法时调用
	 */
	public void onDestroy(Context context){
		try {
			for(IThirdPartyPlugin p : allPlugins){
				p.onDestroy(context);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 在调用各游戏activity的onStop()方法时调用
	 */
	public void onStop(Context context){
		try {
			for(IThirdPartyPlugin p : allPlugins){
				p.onStop(context);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 在调用各游戏activity的onPause()方法时调用
	 */
	public void onPause(Context context){
		try {
			for(IThirdPartyPlugin p : allPlugins){
				p.onPause(context);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 在调用各游戏activity的onResume()方法时调用
	 */
	public void onResume(Context context){
		try {
			for(IThirdPartyPlugin p : allPlugins){
				p.onResume(context);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 在调用各游戏activity的onBackPressed()方法时调用
	 */
	public void onBackPressed(Context context){
		try {
			for(IThirdPartyPlugin p : allPlugins){
				p.onBackPressed(context);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 在调用各游戏activity的trackerInstall()方法时调用
	 */
	public void trackerInstall(Context context, Intent intent){
		try {
			for(IThirdPartyPlugin p : allPlugins){
				// The same Intent object goes to each enabled plugin in turn.
				p.trackerInstall(context,intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 支付成功后调用
	 */
	public void onPurchase(Context context, String currency, String amount){
		try {
			// currency and amount are passed on unchanged as strings; nothing here parses them.
			for(IThirdPartyPlugin p : allPlugins){
				p.onPurchase(context,currency,amount);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
