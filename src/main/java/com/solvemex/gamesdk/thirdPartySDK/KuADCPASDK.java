/*
 * Reports to Adbert: the constructor reads an app id and a key from string resources and passes
 * both to Adbert.openReturn. getSingleton builds the instance once, so the report runs once while
 * the static instance lives. Every interface callback is empty.
 */
package com.solvemex.gamesdk.thirdPartySDK;

import android.content.Context;
import android.content.Intent;

import com.adbert.openreturn.Adbert;
import com.solvemex.gamesdk.util.Print;
import com.solvemex.gamesdk.util.RHelper;

public class KuADCPASDK implements IThirdPartyPlugin
{
	//单例
	private static KuADCPASDK _kuADPASDKPluginImplSingleton;
	
	/**
	 * 获取KuADCPASDK单例
	 * @param context
	 * @return
	 */
	public static KuADCPASDK getSingleton(Context context)
	{
		if(_kuADPASDKPluginImplSingleton==null)
		{
			_kuADPASDKPluginImplSingleton=new KuADCPASDK(context);
		}
		return _kuADPASDKPluginImplSingleton;
	}
	
	/**
	 * 构造函数
	 * @param context
	 */
	public KuADCPASDK(Context context)
	{
		// Any exception from the resource lookups or openReturn is caught and only printed. The
		// constructor still finishes, so getSingleton returns an instance even when the report
		// failed.
		try
		{
			Print.out("!!!!!!!KuADCPASDKPluginImpl        KuADCPASDK");
			String appid = context.getString(RHelper
					.getStringResIDByName(context, "com_7725_kuadcpa_appid"));
			String applyid = context.getString(RHelper
					.getStringResIDByName(context, "com_7725_kuadcpa_appkey"));
			// The resource named appkey is passed as the third argument, in the variable called
			// applyid.
			Adbert.openReturn(context,appid,applyid);	
		}
		catch(Exception ex)
		{
			Print.out("!!!!!!!KuADCPASDKPluginImpl KuADCPASDK 异常 !!!!!!!!!");
		}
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
	public void onPurchase(Context context, String currency, String orderPrice) 
	{
	}
	@Override
	public void onStop(Context context) 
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
	public void trackerInstall(Context context, Intent intent) 
	{
		
	}

	@Override
	public void onPause(Context context) 
	{
		
	}
}
