/*
 * Draws a draggable button in a window managed through WindowManager. Dragging rewrites the shared
 * static layout params so the button follows the finger, and releasing snaps it to the left or
 * right screen edge. A release close to the press point counts as a click. Every touch resets the
 * static count, which a once-a-second timer raises toward 3 while the menu is not expanded.
 */
package com.solvemex.gamesdk.floats;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.solvemex.gamesdk.util.RHelper;

import java.util.Timer;
import java.util.TimerTask;

public class FloatView extends ImageView {
	float x, y; // 手指在屏幕上的当前坐标（已减去状态栏高度）
	float mTouchX, mTouchY; // 手指在控件内按下的坐标
	float mStartX, mStartY; // 手指刚接触屏幕的坐标
	View.OnClickListener mClickListener;
	WindowManager windowManager;
	/**
	 * Static, so every FloatView shares the params handed to the most recently constructed one.
	 */
	public static WindowManager.LayoutParams windowManagerParams;
	public static boolean isExpand = false;
	Timer timer;
	public static int count;
	Context context;
	Handler handler;

	public FloatView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FloatView(Context context, AttributeSet attrs, WindowManager windowManager, WindowManager.LayoutParams windowManagerParams) {
		super(context, attrs);
		this.context = context;
		setBackgroundResource(RHelper.getDrawableResIDByName(context, "p7725_sdk_tools_bar_button_non"));
		handler = new Handler();
		this.windowManager = windowManager;
		FloatView.windowManagerParams = windowManagerParams;
	}
	
	public boolean onTouchEvent(MotionEvent event) {
		// Each touch first restores the normal background image.
		setBackgroundResource(RHelper.getDrawableResIDByName(context, "p7725_sdk_tools_bar_button_non"));
		Rect frame = new Rect();
		getWindowVisibleDisplayFrame(frame);
		// Raw coordinates are screen-based while the window's y excludes the status bar, so the
		// top of the visible frame is subtracted.
		int statusBarHeight = frame.top;
		x = event.getRawX();
		y = event.getRawY() - statusBarHeight;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Offset of the finger inside the view; updateViewPosition subtracts it so the grabbed
			// point stays under the finger while dragging.
			mTouchX = event.getX();
			mTouchY = event.getY();
			mStartX = x;
			mStartY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			updateViewPosition();
			break;
		case MotionEvent.ACTION_UP:
			// Snap to the nearer side: with screenWidth 1080, a release at x 300 sets x to 0, and
			// one at x 700 sets it to 1080.
			if (x < FloatManager.screenWidth / 2) {
				windowManagerParams.x = 0;
			} else {
				windowManagerParams.x = FloatManager.screenWidth;
			}
			windowManagerParams.y = (int) (y - mTouchY);
			windowManager.updateViewLayout(this, windowManagerParams);
			mTouchY = mTouchX = 0;
			// A tap is a release less than 5 pixels from the press on both axes; larger moves are
			// drags and skip the listener.
			if (Math.abs(x - mStartX) < 5 && Math.abs(y - mStartY) < 5) {
				if (mClickListener != null)
					mClickListener.onClick(this);
			}
			break;
		}
		// Any touch, drags included, restarts the idle count read by startTimer.
		count = 0;
		return true;
	}
	
	/**
	 * Stores the listener here instead of passing it to View, so it runs from the tap test in
	 * onTouchEvent.
	 */
	public void setOnClickListener(View.OnClickListener l) {
		mClickListener = l;
	}
	
	void updateViewPosition() {
		windowManagerParams.x = (int) (x - mTouchX);
		windowManagerParams.y = (int) (y - mTouchY);
		windowManager.updateViewLayout(this, windowManagerParams);
	}
	
	//定时器，每隔1秒执行一次，未展开且计数达到3时恢复初始背景
	public void startTimer() {
		timer = new Timer(true);
		TimerTask tast = new TimerTask() {
			@Override
			public void run() {
				if(isExpand) {
				}else {
					// At 3 the count stops rising, so the background reset is posted every second
					// until a touch sets count back to 0. It relies on the handler and context set
					// by the four-argument constructor.
					if(count == 3) {
						handler.post(new Runnable() {
							public void run() {
								setBackgroundResource(RHelper.getDrawableResIDByName(context, "p7725_sdk_tools_bar_button_non"));
							}
						});
					}else if(count < 3){
						count ++;
					}
				}
			}
		};
		// The first run is immediate, then every 1000 ms; Timer(true) runs on a daemon thread.
		timer.schedule(tast, 0, 1000);
	}
	
	
}
