/*
 * Starts JPush. JPushInterface.init runs in the constructor, and since getSingleton builds the
 * instance only once, it runs once for as long as the static instance lives. Every interface
 * callback is empty.
 */
package com.solvemex.gamesdk.thirdPartySDK;

import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

public class JpushSDK implements IThirdPartyPlugin
{
	private static JpushSDK _instance;
	
	/**
	 * 获得单例
	 * @param context
	 * @return
	 */
	public static JpushSDK getSingleton(Context context)
	{
		if(_instance==null)
		{
			_instance=new JpushSDK(context);
		}
		return _instance;
	}
	
	/**
	 * 构造函数
	 * @param context
	 */
	public JpushSDK(Context context)
	{
		 JPushInterface.init(context);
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
	
	//没用
	@Override
	public void trackerInstall(Context context,Intent intent)
	{
		
	}
	
	@Override
	public void onPurchase(Context context, String currency, String orderPrice) 
	{
		
	}

}
