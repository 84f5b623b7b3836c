/*
 * Connects Chartboost to the host activity's lifecycle. The constructor starts Chartboost with an
 * app id and signature from string resources and turns on full logging. Each lifecycle callback
 * forwards to the matching Chartboost call. Purchase and install tracking do nothing.
 */
package com.solvemex.gamesdk.thirdPartySDK;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.Libraries.CBLogging;
import com.solvemex.gamesdk.util.RHelper;

public class ChartboostSDK implements IThirdPartyPlugin 
{
	private static ChartboostSDK _instance;
	
	/**
	 * 获得单例
	 * @param context
	 * @return
	 */
	public static ChartboostSDK getSingleton(Context context)
	{
		if(_instance==null)
		{
			// A context that is not an Activity throws ClassCastException here, so the first call
			// must pass an Activity. Later calls return the existing instance without looking at
			// the context.
			context=(Activity)context;
			_instance=new ChartboostSDK(context);
		}
		return _instance;
	}
	
	//构造函数，context 必须是 Activity
	public ChartboostSDK(Context context)
	{
        String appID = context.getString(RHelper.getStringResIDByName(context, "com_7725_chartboost_appid"));
        String signature = context.getString(RHelper.getStringResIDByName(context, "com_7725_chartboost_appsignature"));
        Chartboost.startWithAppId((Activity) context, appID, signature);
        Chartboost.setLoggingLevel(CBLogging.Level.ALL);
	}
	
	@Override
	public void onCreate(Context context)
	{
		// Unlike the other lifecycle methods, this one casts without an instanceof check, so a
		// non-Activity context throws.
		Chartboost.onCreate((Activity)context);		
	}

	@Override
	public void onStart(Context context)
	{
		// Contexts that are not Activities are skipped silently here and in the stop, destroy,
		// pause and resume methods.
		if(!(context instanceof Activity))
			return;
		Chartboost.onStart((Activity)context);	
	}

	@Override
	public void onDestroy(Context context)
	{
		if(!(context instanceof Activity))
			return;
						
		Chartboost.onDestroy((Activity)context);			
	}

	@Override
	public void onStop(Context context)
	{
		if(!(context instanceof Activity))
			return;
		Chartboost.onStop((Activity)context);	
	}

	@Override
	public void onPause(Context context) 
	{
		if(!(context instanceof Activity))
			return;		
		Chartboost.onPause((Activity)context);
	}

	@Override
	public void onResume(Context context)
	{
		if(!(context instanceof Activity))
			return;
				
		Chartboost.onResume((Activity)context);
	}

	@Override
	public void onBackPressed(Context context)
	{
		// Forwards the back press without using the context.
		Chartboost.onBackPressed();
	}
	
	//没有用
	@Override
	public void trackerInstall(Context context,Intent intent)
	{
		
	}
	
	@Override
	public void onPurchase(Context context, String currency, String oderPrice) 
	{
		
	}

}
