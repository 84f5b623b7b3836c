/*
 * An ImageView shown in its own overlay window that can be dragged by touch. Moves rewrite the
 * static LayoutParams shared with FloatAdsManager; a release within 5 px of the press is a tap,
 * which opens the current ad link, logs the click through FloatAdsManager and calls any listener
 * from setOnClickListener. changeImage sets which ad a tap refers to.
 */
package com.solvemex.gamesdk.floatads;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.p7725.downloadmanager.common.Common;
import com.p7725.downloadmanager.entity.Game;
import com.solvemex.gamesdk.util.ImageLoader;

/**
 * 自定义view，用于显示浮动图标
 * 
 */
public class FloatAdsView extends ImageView {
	Context mContext;
	// 触屏监听
	float mTouchX;
	float mTouchY;

	float x;
	float y;
	float mStartX;
	float mStartY;
	View.OnClickListener mClickListener; // 鼠标点中的监听器，和Button一样用

	WindowManager windowManager;
	public static WindowManager.LayoutParams windowManagerParams;
	
	String mAdid;
	String mUrl;
	String mLink;

	ImageLoader imageLoader;
	
	/**
	 * Leaves windowManager and imageLoader unset, so only the four-argument constructor supports
	 * dragging and changeImage.
	 */
	public FloatAdsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public FloatAdsView(Context context, AttributeSet attrs, WindowManager windowManager, WindowManager.LayoutParams windowManagerParams) {
		super(context, attrs);
		mContext = context;
		imageLoader = new ImageLoader(context);
		this.windowManager = windowManager;
		FloatAdsView.windowManagerParams = windowManagerParams;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Rect frame = new Rect();
		getWindowVisibleDisplayFrame(frame);
        // Raw Y is screen-relative; subtracting the visible frame's top puts y in the window's
        // coordinate space.
        int statusBarHeight = frame.top;
		
		x = event.getRawX();
		y = event.getRawY() - statusBarHeight; // 状态栏的高度

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Finger offset inside the view, subtracted while dragging so the grip point stays
				// under the finger instead of the window's corner jumping there.
				mTouchX = event.getX();
				mTouchY = event.getY();
				mStartX = x;
				mStartY = y;
				break;
			case MotionEvent.ACTION_MOVE:
				updateViewPosition();
				break;
			case MotionEvent.ACTION_UP:
				// 保存小悬浮窗的Y轴对应的偏移量
				windowManagerParams.y = (int) (y - mTouchY);
				windowManager.updateViewLayout(this, windowManagerParams);
				mTouchY = mTouchX = 0;
				
				// E.g. press at (100,200) and release at (103,198): both moves are under 5, so it
				// counts as a tap.
				if(Math.abs(x - mStartX) < 5 && Math.abs(y - mStartY) < 5) {
					if (!TextUtils.isEmpty(mLink)){
						// A link starting with com. goes to Common.startDownload as a package
						// name; market: and any other link are opened with ACTION_VIEW, and a
						// missing handler is only logged.
						if (mLink.startsWith("com.")){
							Game game = new Game();
							game.setPackage_name(mLink);
							Common.startDownload(mContext, game);
						}else if (mLink.startsWith("market:")){
							Intent marketItent = new Intent(Intent.ACTION_VIEW);
							marketItent.setData(Uri.parse(mLink));
							try {
								mContext.startActivity(marketItent);
							} catch (ActivityNotFoundException e) {
								e.printStackTrace();
							}
						}else{
							Uri content_url = Uri.parse(mLink);
							Intent browserIntent = new Intent(Intent.ACTION_VIEW);
							browserIntent.setData(content_url);
							try {
								mContext.startActivity(browserIntent);
							} catch (ActivityNotFoundException e) {
								e.printStackTrace();
							}
						}
						
					}
					// Logged with type 0 even when the link is empty.
					FloatAdsManager.instance().addClickLog(mContext, 0, this.mAdid);
					if(mClickListener != null) {
						mClickListener.onClick(this);
					}				
				}

				break;

		}
		// Consuming every event means ImageView's own click handling never runs, which is why the
		// listener is stored and called here.
		return true;
	}


	@Override
	public void setOnClickListener(View.OnClickListener l) {
		mClickListener = l;
	}


	/**
	 * 只要在Touch时触发更新图标
	 * 
	 */
	void updateViewPosition() {
		// 更新浮动窗口位置参数
		windowManagerParams.x = (int) (x - mTouchX);
		// E.g. finger at raw (300,500) with a 50 px status bar and press offset (20,30) puts the
		// window at (280,420).
		windowManagerParams.y = (int) (y - mTouchY);
		// 刷新显示
		windowManager.updateViewLayout(this, windowManagerParams);
	}
	
	public void changeImage(String adid, String url, String link) {
		this.mAdid = adid;
		this.mUrl = url;
		this.mLink = link;
		imageLoader.DisplayImage(url, this);
	}
}
