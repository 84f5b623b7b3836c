/*
 * Reports app installs to AirPush. trackerInstall reads the "referrer" extra from an install
 * intent, URL-decodes it and splits it into key/value pairs. If a non-empty guid is found,
 * sendData posts it with a fixed sdkVersion as form fields to the AirPush track endpoint on a new
 * thread, but only when isConnected reports a connection. The lifecycle and purchase callbacks are
 * empty, and the singleton holds no state.
 */
package com.solvemex.gamesdk.thirdPartySDK;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * AirPush 安装来源跟踪插件
 * 从安装广播的 referrer 中取出 guid 并上报给 AirPush。
 */
public class AirPushSDK implements IThirdPartyPlugin {
    /**
     * AirPushSDK 单例
     */
    private static AirPushSDK _airPushSDKPluginImplSingleton;

    /**
     * 获取AirPushSDK单例
     *
     * @param context
     * @return
     */
    public static AirPushSDK getSingleton(Context context) {
        // Created lazily on first call; the context argument is not used.
        if (_airPushSDKPluginImplSingleton == null) {
            _airPushSDKPluginImplSingleton = new AirPushSDK();
        }
        return _airPushSDKPluginImplSingleton;
    }



    @Override
    public void trackerInstall(Context context, Intent intent) {
        try {
            // An intent without extras throws here, and the outer catch only prints the stack
            // trace.
            Bundle extras = intent.getExtras();
            String referrerString = extras.getString("referrer");

            // A quick filter before parsing: an empty referrer, or one without the substring
            // "guid", is dropped, although the log text mentions only null.
            if (referrerString == null || referrerString.equals("") || !referrerString.contains("guid")) {
                Log.i("TrackingReceiver", "Referrer is null.");
                return;
            }

            Map<String, String> referralParams = new HashMap<String, String>();

            // Decoding happens before splitting, so encoded separators count as real ones. For
            // example "guid%3Dabc%26x%3D1" becomes "guid=abc&x=1", which yields guid→abc and x→1.
            referrerString = URLDecoder.decode(referrerString, "UTF-8");

            for (String keyValue : referrerString.split("&")) {

                String[] components = keyValue.split("=");
                // A pair with no "=" maps to "". For "a=b=c" only "b" is kept, and a repeated key
                // keeps its last value.
                referralParams.put(components[0], components.length > 1 ? components[1] : "");

            }

            String guid = referralParams.get("guid");
            // Passing the substring check does not guarantee the key exists; a referrer with only
            // "myguid=1" sends nothing.
            if (guid != null && !guid.equals("")) {
                sendData(context, guid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean isConnected(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            // If there is no active network, getActiveNetworkInfo gives null and isConnected()
            // throws; the catch turns that into false.
            if (connectivityManager == null || !connectivityManager.getActiveNetworkInfo().isConnected())
                return false;

            return true;
        } catch (Exception ex) {
            Log.e("TrackingReceiver", "Internet connection not available");
            return false;
        }
    }


    /**
     * @param context
     * @param guid
     */
    private static void sendData(final Context context, final String guid) {
        final List<NameValuePair> list = new ArrayList<NameValuePair>();

        list.add(new BasicNameValuePair("guid", guid));
        list.add(new BasicNameValuePair("sdkVersion", "1.1"));
        // The fields are built and logged before the connectivity check, so they appear in the log
        // even when offline.
        Log.i("TrackingReceiver", "Values: " + list);

        if (!isConnected(context)) {
            return;
        }

        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {

                try {
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost("https://api.airpush.com/track/");
                    httppost.setEntity(new UrlEncodedFormEntity(list));

                    BasicHttpParams httpParameters = new BasicHttpParams();
                    httppost.setParams(httpParameters);

                    // Allows 15 s to connect and 10 s between reads. Both limits are set on the
                    // params attached to this request.
                    int timeoutConnection = 15000;
                    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);

                    int timeoutSocket = 10000;
                    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);


                    HttpResponse response = httpclient.execute(httppost);
                    int statusCode = (response == null ? 0 : response.getStatusLine().getStatusCode());
                    Log.i("TrackingReceiver", "Status code: " + statusCode);


                    // The response body is read only on status 200, and only to log it; the caller
                    // gets no result.
                    if (statusCode == 200) {
                        String responseData = EntityUtils.toString(response.getEntity());
                        Log.i("TrackingReceiver", "Response: " + responseData);
                    }
                } catch (UnsupportedEncodingException e) {
                    Log.e("TrackingReceiver", "UnsupportedEncodingException: " + e.getMessage());
                } catch (Exception e) {
                    Log.e("TrackingReceiver", "Exception: " + e.getMessage());
                }
            }
        });

        t.start();
    }


	@Override
	public void onCreate(Context context) {
	}

	@Override
	public void onStart(Context context) {
	}

	@Override
	public void onDestroy(Context context) {
	}

	@Override
	public void onStop(Context context) {
	}

	@Override
	public void onPause(Context context) {
	}

	@Override
	public void onResume(Context context) {
	}

	@Override
	public void onBackPressed(Context context) {
	}

	@Override
	public void onPurchase(Context context, String currency, String orderPrice) {
		
	}
}
