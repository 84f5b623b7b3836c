package com.solvemex.gamesdk.thirdPartySDK;

import android.content.Context;
import android.content.Intent;

/**
 * ThirdPartySDK提供商插件化接口
 * 提供第三方插件插入的链接接口
 */
public interface IThirdPartyPlugin {
	/**
	 * 跟踪安装来源
	 * @param context
	 * @param intent
	 */
	void trackerInstall(Context context,Intent intent);
	
	/**
	 * onCreate
	 * @param context
	 */
	void onCreate(Context context);
	
	/**
	 * onStart
	 * @param context
	 */
	void onStart(Context context);
	
	/**
	 * onDestroy
	 * @param context
	 */
	void onDestroy(Context context);
	
	/**
	 * onStop
	 * @param context
	 */
	void onStop(Context context);
	
	/**
	 * onPause
	 * @param context
	 */
	void onPause(Context context);
	
	/**
	 * onResume
	 * @param context
	 */
	void onResume(Context context);
	
	/**
	 * onBackPressed
	 * @param context
	 */
	void onBackPressed(Context context);
	
	/**
	 * 支付
	 */
	void onPurchase(Context context, String currency, String oderPrice);

}
