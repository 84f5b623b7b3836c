/*
 * Scales views and text from design measurements (Common.W, Common.H) to the real screen, converts
 * between dp and px, reads orientation and sets up WebViews. The reset methods only edit the
 * view's existing LayoutParams, which must be RelativeLayout.LayoutParams or the cast throws.
 */
package com.solvemex.gamesdk.util;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvemex.gamesdk.common.Common;

public class ScreenUtils {
	/**
	 * 获取屏幕进行的方向
	 * @param context  Context
	 * @return 			当前屏幕方向 2 横屏 1 竖屏 
	 */
	public static int getScreenOrientation(Context context){
		// Defaults to landscape, so any orientation other than portrait reports 2.
		int orientation=Configuration.ORIENTATION_LANDSCAPE;
		int con=context.getResources().getConfiguration().orientation;
		if (con == Configuration.ORIENTATION_LANDSCAPE) {
			// 横屏显示
			orientation=Configuration.ORIENTATION_LANDSCAPE;
		} else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// 竖屏显示
			orientation=Configuration.ORIENTATION_PORTRAIT;
		}
		return orientation;
	}
	
	/**
	 * 根据屏幕大小的变化重置视图的大小和上边距,用来适应屏幕
	 * @param dm 屏幕信息
	 * @param view 视图
	 * @param width 视图原有的宽度
	 * @param height 视图原有的高度
	 */
	public void reset(DisplayMetrics dm,View view,int width,int height,int topJust,float widthRate,int VIEW_WIDTH){
		float scalex=width/Common.W;//视图的宽度占屏幕的比例
		float scaley=height/Common.H;//视图的高度占屏幕的比例
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
		// Centres the view horizontally; only the size and top margin are scaled.
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.width=(int)(scalex*dm.widthPixels);
		params.height=(int) (scaley*dm.heightPixels);
		// topJust is divided by the float widthRate, then multiplied by VIEW_WIDTH. For example,
		// 40 / 720 * 1080 gives a top margin of 60.
		params.topMargin = (int) (topJust/widthRate*VIEW_WIDTH);
	}
	/*
	 * 当跟布局是绝对模式时用到(绝对布局就是用margin值匹配)
	 */
	public void reset(DisplayMetrics dm,View view,float width,float height,int VIEW_WIDTH,int VIEW_HEIGHT,int fromLeftmargin,int fromTopmargin,float LeftWidthRate,float topWidthRate){
		float scalex=width/Common.W;//视图的宽度占屏幕的比例
		float scaley=height/Common.H;//视图的高度占屏幕的比例
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
		params.width=(int)(scalex*dm.widthPixels);
		params.height=(int) (scaley*dm.heightPixels);
		// The left and top margins are scaled separately, against VIEW_WIDTH and VIEW_HEIGHT.
		params.setMargins((int)(fromLeftmargin/LeftWidthRate*VIEW_WIDTH), (int)(fromTopmargin/topWidthRate*VIEW_HEIGHT), 0, 0);
	}
	/**
	 * 根据屏幕大小的变化重置文字的大小,用来适应屏幕
	 * @param context  应用环境 设备信息 
	 * @param textView 文本框 
	 * @param fontSize 在设计图中实际的字体大小
	 */
	public void resetTextSize(Context context,DisplayMetrics dm,TextView textView,float fontSize){
		float scale=fontSize/Common.W;//当前字体占屏幕的比例
		// The font size is treated as a share of the design width, turned into pixels, then into
		// sp for setTextSize.
		float sizePx=scale*dm.widthPixels;
		textView.setTextSize(Common.px2sp(context, sizePx));
	}
	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dp2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;   
		// Adding 0.5 before truncating rounds positive values. For example, 3dp at density 1.5
		// gives 4.5 + 0.5 = 5px.
		return (int) (dpValue * scale + 0.5f);   
	}
	/**  
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp   
	 */
	public static int px2dip(Context context, float pxValue) {   
		final float scale = context.getResources().getDisplayMetrics().density;   
		// 5px at density 1.5 gives 3.33 + 0.5, which truncates to 3dp.
		return (int) (pxValue / scale + 0.5f);   
	}

	/**
	 * @Title:setWebViewAttribute
	 * @Description:对WebView的属性进行设置
	 * @param webview WebView
	 */
	public static void setWebViewAttribute(WebView webview) {
		WebSettings settings = webview.getSettings();
		// The cache is bypassed, so pages are always loaded fresh.
		settings.setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);
		settings.setJavaScriptEnabled(true); // 支持js
		settings.setLoadWithOverviewMode(true);
	}
}
