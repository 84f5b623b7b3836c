/*
 * Records an install with the Appma library. All the work is in the constructor, which reads an
 * app id from a string resource and builds an AppmaInstall with it. Since getSingleton builds the
 * instance only once, that happens once for as long as the static instance lives. Every interface
 * callback is empty.
 */
package com.solvemex.gamesdk.thirdPartySDK;

import android.content.Context;
import android.content.Intent;

import com.appma.action.AppmaInstall;
import com.solvemex.gamesdk.util.RHelper;

public class AppmaSDK implements IThirdPartyPlugin
{
	private static AppmaSDK _instance;
	
	/**
	 * 获得单例
	 * @param context
	 * @return
	 */
	public static AppmaSDK getSingleton(Context context)
	{
		if(_instance==null)
		{
			_instance=new AppmaSDK(context);
		}
		return _instance;
	}
	
	public AppmaSDK(Context context)
	{
		String appid = context.getString(RHelper.getStringResIDByName(context, "com_7725_appma_appid"));
		// The created object is not kept; building it is the only effect.
		new AppmaInstall(context,appid);		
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
	
	@Override
	public void trackerInstall(Context context,Intent intent)
	{
		
	}

	@Override
	public void onPurchase(Context context, String currency, String orderPrice) 
	{
		
	}

}
