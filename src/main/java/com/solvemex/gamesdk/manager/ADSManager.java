/*
 * Reports an ad-tracking proof to the server: it merges the common request fields with the proof,
 * posts them as the "adTracking" service to the URL under properties key "ads_url", and only logs
 * the reply.
 */
package com.solvemex.gamesdk.manager;

import android.content.Context;

import com.solvemex.gamesdk.util.HttpUtils;
import com.solvemex.gamesdk.util.Print;
import com.solvemex.gamesdk.util.PropertiesUtils;
import com.solvemex.gamesdk.util.StreamUtils;

import java.io.InputStream;
import java.util.HashMap;

public class ADSManager {
	
	public ADSManager(){
		
	}
	
	/**
	 * android广告通
	 */
	public void submit(Context context, String proof){
		if (proof == null || proof.equals(""))
			return;
		PropertiesUtils mProperties = new PropertiesUtils();
		String serviceType = "adTracking";
		String url = mProperties.getProerties(context, "ads_url");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.putAll(UserManager.addCommon(context));
		params.put("proof", proof);
		try {
			InputStream is = HttpUtils.postByHttpClient(context, serviceType, url, params);
			String result_str = StreamUtils.read(is);
			if (result_str != null && !result_str.equals("")) {
				Print.out(result_str);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
