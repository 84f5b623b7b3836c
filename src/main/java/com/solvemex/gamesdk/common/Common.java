/*
 * Keeps the reference screen size W by H, fixed panel sizes and two helpers. screenStatus swaps W
 * and H when they do not match the current orientation, so code that scales by Common.W or
 * Common.H, as FloatAdsManager does, uses portrait or landscape values.
 */
package com.solvemex.gamesdk.common;

import android.content.Context;
import android.content.res.Configuration;

public class Common {
	public static boolean isChange = false;
	public static float W = 1280.0f;
	public static float H = 720.0f;
	public static final float W_login = 548.0f;
	public static final float H_login = 388.0f;
	public static final float W_register = 550.0f;
	public static final float H_register = 460.0f;
	public static final float W_find = 550.0f;
	public static final float H_find = 336.0f;
	public static final float W_change = 548.0f;
	public static final float H_change = 402.0f;
	public static final float W_dialog = 548.0f;
	public static final float H_dialog = 216.0f;
	public static final float W_exit = 610.0f;
	public static final float H_exit = 440.0f;
	
	 public static int px2sp(Context context, float pxValue) {
	        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
	        // Divides by the font scale density and rounds half up, e.g. 31 px at scaledDensity
	        // 1.5 gives 20.67 + 0.5, truncated to 21.
	        return (int) (pxValue / fontScale + 0.5f);
	 }
	 
	 public static void screenStatus(Context conext){
			if (conext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) { //竖屏
				if (W != 720) {
					float temp = W;
					W = H;
					H = temp;
				}
		    } else if (conext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){ //横屏
		    	if (W != 1280) {
					float temp = W;
					W = H;
					H = temp;
				}
		    }
	 }
	 
	public Common(){
		
	}
}
