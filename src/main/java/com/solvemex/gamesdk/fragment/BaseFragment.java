/*
 * Base for the menu's fragments. onCreate caches the host activity and an ImageLoader for
 * subclasses, and onBackPressed is a pass-through hook. A DETAIL_RESULT_CODE returned by a child
 * activity is forwarded up and closes the host.
 */
package com.solvemex.gamesdk.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.solvemex.gamesdk.floats.FloatMenuMainActivity;
import com.solvemex.gamesdk.util.Constants;
import com.solvemex.gamesdk.util.ImageLoader;

/**
 * Fragment基类<br>
 */
public class BaseFragment extends Fragment{
	
	public Context mContext;
	
	/** 功能界面Activity */
	public FloatMenuMainActivity floatMenuMainActivity;
	
	/** 图片加载器，内有缓存机制 */
	public ImageLoader mImageLoader;
	
	/**
	 * Fragment初始化，重写本方法后，注意在super后面添加代码
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext=getActivity();
		// The cast throws unless the host is a FloatMenuMainActivity.
		floatMenuMainActivity = (FloatMenuMainActivity)getActivity();
		mImageLoader = new ImageLoader(mContext);
	}
	
	/**
	 * <b>返回键处理</b><br>
	 * 默认直接返回传入的值，子类可重写
	 * @param isBackDown 是否按下返回键
	 * @return 处理后的 isBackDown
	 */
	public boolean onBackPressed(boolean isBackDown){
		return isBackDown;
	}
	
	/**
	 * 返回码为10021时，将返回码继续向上传递并结束当前Activity
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarding the same code lets a chain of activities close one after another.
		if(resultCode == Constants.DETAIL_RESULT_CODE){
			((Activity)mContext).setResult(resultCode);
			((Activity)mContext).finish();
		}
	}
}
