/*
 * Handles an install broadcast that carries a referrer. It pulls the referrer out of the URI form
 * of the Intent and falls back to a fixed default when none is found. It then submits the referrer
 * through ADSManager on a background thread and forwards the Intent to the third-party plugin
 * container, creating that container first if needed.
 */
package com.solvemex.gamesdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.solvemex.gamesdk.manager.ADSManager;
import com.solvemex.gamesdk.thirdPartySDK.ThirdPartySDKPluginsContainer;

public class InstallReceiver extends BroadcastReceiver {
	private static final String TAG = "InstallReceiver";
	public String postBackUrl = "";
	public String deviceId = "0";
	public String androidId = "0";
	public String gaid = "";
	public String ate = "";
	String referrer;
	public void onReceive(Context context, Intent intent) {
		System.out.println("进入广播");
		Log.d(TAG, intent.toUri(0));

		String data=intent.toUri(0);
		// toUri writes extras as ';'-separated S.key=value pieces with percent-encoded values, so
		// splitting the referrer piece on '=' leaves the value at index 1.
		String[] datas=data.split(";");
		for (int i=0;i<datas.length;i++){
			if(datas[i].contains("S.referrer")){
				String[] referrers=datas[i].split("=");
				referrer=referrers.length > 1 ? referrers[1] : "";
				Log.d(TAG,"1 referrer: "+ referrer);
				break;
			}
		}
		if(referrer==null||referrer.equals("")||referrer.equals("null")){
			referrer="utm_source%3Dothers%26utm_campaign";
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				new ADSManager().submit(context, referrer);
				Log.d(TAG,"2 referrer: "+ referrer);
			}
		}).start();
		if (ThirdPartySDKPluginsContainer.getSingleton() == null) {
			ThirdPartySDKPluginsContainer.init(context);
		}

		if (ThirdPartySDKPluginsContainer.getSingleton() != null) {
			ThirdPartySDKPluginsContainer.getSingleton().trackerInstall(context, intent);
		}
	}
}
