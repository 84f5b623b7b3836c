/*
 * Both methods open ShareByFacebookActivity for a result, with "facebook_action" set to SHARE or
 * INVITE. share also passes the target list as "ShareData". The context must be an Activity,
 * otherwise the cast throws ClassCastException. The result comes back to that Activity's
 * onActivityResult with the given requestCode.
 */
package com.solvemex.gamesdk.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.solvemex.gamesdk.ShareByFacebookActivity;

import java.util.ArrayList;

public class ShareByFacebookManager {
	
	public static void share(Context context, 
							 int requestCode,
							 ArrayList<String> arShareTo){
		Intent intent = new Intent(context, ShareByFacebookActivity.class);
		intent.putStringArrayListExtra("ShareData", arShareTo);
		intent.putExtra("facebook_action", ShareByFacebookActivity.SHARE);
		((Activity) context).startActivityForResult(intent, requestCode);
	}
	public static void invite(Context context, int requestCode){
		Intent intent = new Intent(context, ShareByFacebookActivity.class);
		intent.putExtra("facebook_action", ShareByFacebookActivity.INVITE);
		((Activity) context).startActivityForResult(intent, requestCode);
	}
}
