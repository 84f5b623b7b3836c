/*
 * Sends AppsFlyer tracking. Building the singleton sets the dev key from a string resource and
 * sends install tracking once. onPurchase reports a "purchase" event, and all other callbacks are
 * empty.
 */
package com.solvemex.gamesdk.thirdPartySDK;

import android.content.Context;
import android.content.Intent;

import com.appsflyer.AppsFlyerLib;
import com.solvemex.gamesdk.util.RHelper;

/**
 * AppsFlyer 跟踪插件
 * 创建时上报安装，支付时上报购买事件。
 */
public class AppsFlyerSDK implements IThirdPartyPlugin
{
	/**
	 * AppsFlyerSDK单例
	 */
	private static AppsFlyerSDK _instance;
	
	
	/**
	 * 获取AppsFlyerSDK单例
	 * @param context
	 * @return
	 */
	public static AppsFlyerSDK getSingleton(Context context)
	{
		if(_instance==null)
		{
			_instance=new AppsFlyerSDK(context);
		}
		return _instance;
	}
	
	/**
	 * 构造函数
	 * @param context
	 */
	public AppsFlyerSDK(Context context)
	{
		String key = context.getString(RHelper
				.getStringResIDByName(context, "com_7725_appsflyer_devkey"));
		// The key must be set before sendTracking, because tracking uses it.
		AppsFlyerLib.setAppsFlyerKey(key);
		AppsFlyerLib.sendTracking(context);
	}
	
	@Override
	public void onCreate(Context context)
	{
		
	}

	@Override
	public void onStart(Context context)
	{
		
	}
	
	@Override
	public void onDestroy(Context context)
	{
					
	}

	@Override
	public void onStop(Context context)
	{
		
	}

	@Override
	public void onPause(Context context) 
	{
		
	}

	@Override
	public void onResume(Context context)
	{
				
	}

	@Override
	public void onBackPressed(Context context)
	{
		
	}
	
	//没有用
	@Override
	public void trackerInstall(Context context,Intent intent)
	{
		
	}
	
	@Override
	public void onPurchase(Context context, String currency, String orderPrice) 
	{
		// The currency is set again on every purchase, so each event uses the currency passed with
		// it; orderPrice is sent as the event value string.
		AppsFlyerLib.setCurrencyCode(currency);
		AppsFlyerLib.sendTrackingWithEvent(context, "purchase", orderPrice);
	}

}
