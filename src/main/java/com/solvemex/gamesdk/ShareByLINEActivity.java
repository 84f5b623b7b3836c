/*
 * Shares text or a local JPEG through the LINE app. share checks that LINE is installed, puts the
 * type and content in a two-item list extra and starts this activity, whose showWeb sends an
 * ACTION_SEND intent aimed at LINE's chat-selection screen and then finishes.
 */
package com.solvemex.gamesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.solvemex.gamesdk.util.Toasts;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Description: Line分享主页面
 * Package: com.solvemex.gamesdk
 */
public class ShareByLINEActivity extends Activity {

	public static final String URL = "line_share_url";  
    public static final String PARAMS = "params";  
    ArrayList<String> list;
    String url;
    String head_url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showWeb();
	}

	void showWeb(){
		// 获取分享参数
		list = getIntent().getStringArrayListExtra(PARAMS);
		
		String PACKAGE_NAME = "jp.naver.line.android";
		String CLASS_NAME = "jp.naver.line.android.activity.selectchat.SelectChatActivity";
		
		Intent intent = new Intent(Intent.ACTION_SEND); 
		intent.setClassName(PACKAGE_NAME,CLASS_NAME);   

		// Any type other than "text" is sent as an image stream built from the file path in slot
		// 1.
		if (list.get(0).equals("text")) {
			intent.setType("text/plain");   
			intent.putExtra(Intent.EXTRA_TEXT,list.get(1));   
		}else{
			Uri uri = Uri.fromFile(new File(list.get(1)));
			intent.setType("image/jpeg");
			intent.putExtra(Intent.EXTRA_STREAM, uri);
		}
		startActivity(intent);
		// Finishes at once so this activity does not remain once LINE's screen is started.
		finish();
	}

	/**
	 * 是否安裝 line
	 * @param context
	 * @return boolean
	 */
	public static boolean checkLineInstalled(Context context){
		PackageManager pm = context.getPackageManager();
		final String PACKAGE_NAME = "jp.naver.line.android";
		// Lists every installed application and returns true on the first package name match,
		// false if none matches.
		List<ApplicationInfo> appList = pm.getInstalledApplications(0);
		boolean lineInstallFlag = false;
		for (ApplicationInfo ai : appList) {
			if(ai.packageName.equals(PACKAGE_NAME)){
				lineInstallFlag = true;
				break;
			}
		}
		return lineInstallFlag;
	}

	public static void shareText(Activity activity, String text){
		share(activity, "text", text);
	}

	public static void shareImage(Activity activity, String localPath){
		share(activity, "image", localPath);
	}

	private static void share(Activity activity, String type, String msg){
		// Without LINE a toast is shown and nothing is started.
		if(!checkLineInstalled(activity)){
			Toasts.makeText(activity, "請安裝Line");
			System.out.println("請安裝Line");
			return ;
		}

		// Type must sit at index 0 and content at index 1, the slots showWeb reads.
		ArrayList<String> list = new ArrayList();
		list.add(type);
		list.add(msg);
		Intent intent = new Intent(activity, ShareByLINEActivity.class);
		intent.putExtra(PARAMS, list);
		activity.startActivity(intent);
	}

}
