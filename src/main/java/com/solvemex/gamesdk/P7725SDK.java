/*
 * Static entry points for a game: the binding view opens a dialog through a new DialogManager, and
 * purchase and activity lifecycle calls are forwarded unchanged to the third-party plugin
 * container. The container is set up by init in initThirdPartyPlugins, while every other
 * forwarding method reaches it through getSingleton.
 */
package com.solvemex.gamesdk;

import android.content.Context;

import com.solvemex.gamesdk.manager.DialogManager;
import com.solvemex.gamesdk.thirdPartySDK.ThirdPartySDKPluginsContainer;

public class P7725SDK {
	
	/**
	 * 绑定界面
	 */
	public static void showBindingView(Context context, String content ) {
		new DialogManager().show(context, content);
	}
	
	public static void onPurchase(Context context, String currency, String amount)  {
		ThirdPartySDKPluginsContainer.getSingleton().onPurchase(context, currency, amount);
	}
	
	/**
	 * 初始化渠道SDK
	 * @param context 上下文
	 */
	public static void initThirdPartyPlugins(Context context) {
		ThirdPartySDKPluginsContainer.init(context);
	}
	
	/**
	 * Each lifecycle method below passes its context straight to the container method of the same
	 * name, mirroring the Activity callback it is named after.
	 */
	public static void onCreate(Context context) {
		ThirdPartySDKPluginsContainer.getSingleton().onCreate(context);
	}
	public static void onStart(Context context) {
		ThirdPartySDKPluginsContainer.getSingleton().onStart(context);
	}
	public static void onStop(Context context) {
		ThirdPartySDKPluginsContainer.getSingleton().onStop(context);
	}
	public static void onBackPressed(Context context) {
		ThirdPartySDKPluginsContainer.getSingleton().onBackPressed(context);
	}
	public static void onPause(Context context) {
		ThirdPartySDKPluginsContainer.getSingleton().onPause(context);
	}
	public static void onResume(Context context) {
		ThirdPartySDKPluginsContainer.getSingleton().onResume(context);
	}
	public static void onDestroy(Context context) {
		ThirdPartySDKPluginsContainer.getSingleton().onDestroy(context);
	}
	
}
