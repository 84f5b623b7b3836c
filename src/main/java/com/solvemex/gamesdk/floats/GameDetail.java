/*
 * Shows one game's details inside a host activity. findView replaces the activity's content with
 * the detail layout and looks up its widgets, then initView binds a RecommendGame to them, loading
 * the icon and screenshots through a shared ImageLoader. The game arrives either as an object,
 * bound at once, or as an alias, fetched on a worker thread by GameManager and posted back through
 * _handler before binding. The download button copies the game's fields into a Game and starts a
 * download. findView must run before initView, because initView writes to the widgets that
 * findView looks up.
 */
package com.solvemex.gamesdk.floats;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.p7725.downloadmanager.common.Common;
import com.p7725.downloadmanager.entity.Game;
import com.solvemex.gamesdk.entity.RecommendGame;
import com.solvemex.gamesdk.manager.GameManager;
import com.solvemex.gamesdk.util.ImageLoader;
import com.solvemex.gamesdk.util.RHelper;
import com.solvemex.gamesdk.util.ScreenUtils;
import com.solvemex.gamesdk.view.TitleView;

import java.util.ArrayList;

public class GameDetail {
	LinearLayout mPictureLinearLayout;
	HorizontalScrollView mPictureHorizontalScrollView;
	
	//游戏图标
	ImageView mIconImageView;
	
	//游戏名称
	TextView mNameTextView;
	
	//游戏的类型
	TextView mTypeTextView;
	
	//游戏的大小
	TextView mSizeTextView;
	
	//游戏的详情
	TextView mDetailTextView;
	
	//下载按钮
	Button mDownloadButton;
	
	//游戏的评分
	RatingBar mGoodRatingBar;
	
	//标题及返回按钮
	TitleView mTitleView;
	
	//获取图片的工具类
	ImageLoader imageLoader;
	
	//将网络请求结果切回主线程的Handler
	Handler _handler = new Handler();
	
	//推荐游戏
	public GameDetail(Context context, Handler handler, final RecommendGame recommendGame) {
		// The context must be an Activity, since the layout is set on it; the cast throws
		// otherwise.
		Activity activity = (Activity) context;
		imageLoader = new ImageLoader(activity);
		
		findView(activity);
		initView(activity, recommendGame, imageLoader);
	}
	
	public GameDetail(Context context, Handler handler, String alias) {
		
		Activity activity = (Activity) context;
		imageLoader = new ImageLoader(activity);
		
		// In this path the handler argument is used only by GameManager.
		GameManager gameManager = new GameManager(context, handler);
		
		findView(activity);
		
		// The fetch runs off the main thread, so the widgets stay empty until the posted initView
		// runs.
		new Thread(new GameDetailData(activity, alias, imageLoader, gameManager)).start();
	}
	
	//获取游戏详情的内部类
	class GameDetailData implements Runnable {
		Activity activity;
		String alias;
		ImageLoader imageLoader;
		GameManager gameManager;
		
		public GameDetailData(Activity activity, String alias, ImageLoader imageLoader, GameManager gameManager) {
			this.activity = activity;
			this.alias = alias;
			this.imageLoader = imageLoader;
			this.gameManager = gameManager;
		}
		
		
		@Override
		public void run() {
			final RecommendGame result = gameManager.getGameDetail(alias);
			// _handler was created on the thread that constructed GameDetail, so when that is the
			// main thread, initView runs where touching views is allowed.
			_handler.post(new Runnable() {
				@Override
				public void run() {
					// A failed fetch leaves the layout on screen but unfilled.
					if(result == null) {
						return;
					}
					initView(activity, result, imageLoader);
				}
			});
		}
		
	}
	
	//查找控件的方法
	private void findView(Activity activity) {
		//布局加载
		activity.setContentView(RHelper.getLayoutResIDByName(activity, "p7725_sdk_view_game_detail"));
		// These lookups search the layout just set, so they must follow setContentView or they
		// find nothing.
		mPictureHorizontalScrollView = (HorizontalScrollView) activity.findViewById(RHelper.getIdResIDByName(activity, "game_detail_show_picture"));
		mPictureLinearLayout = (LinearLayout) activity.findViewById(RHelper.getIdResIDByName(activity, "game_detail_pictures"));
		mIconImageView = (ImageView) activity.findViewById(RHelper.getIdResIDByName(activity, "game_list_icon"));
		mNameTextView = (TextView) activity.findViewById(RHelper.getIdResIDByName(activity, "game_list_name"));
		mGoodRatingBar = (RatingBar) activity.findViewById(RHelper.getIdResIDByName(activity, "game_list_good"));
		mTypeTextView = (TextView) activity.findViewById(RHelper.getIdResIDByName(activity, "game_list_type"));
		mSizeTextView = (TextView) activity.findViewById(RHelper.getIdResIDByName(activity, "game_list_size"));
		mDownloadButton = (Button) activity.findViewById(RHelper.getIdResIDByName(activity, "game_list_download"));
		
		mDetailTextView = (TextView) activity.findViewById(RHelper.getIdResIDByName(activity, "game_list_detail_text"));
		mTitleView = (TitleView) activity.findViewById(RHelper.getIdResIDByName(activity, "game_detail_title"));
	}
	
	//为控件添加属性
	private void initView(final Activity activity, final RecommendGame recommendGame, ImageLoader imageLoader) {
		
		//加载推荐游戏的图标
		imageLoader.DisplayImage(recommendGame.icon, mIconImageView);
		
		//设置标题
		mTitleView.mNameTextView.setText(recommendGame.name);
		mTitleView.mPreviousButton.setVisibility(View.VISIBLE);
		
		//推荐游戏名
		mNameTextView.setText(recommendGame.name);
		
		//推荐游戏类型
		mTypeTextView.setText(activity.getString(RHelper.getStringResIDByName(activity, "p7725_sdk_type"), recommendGame.type));
		
		//推荐游戏大小
		mSizeTextView.setText(activity.getString(RHelper.getStringResIDByName(activity, "p7725_sdk_size"), recommendGame.size));
		
		//推荐游戏评分
		mGoodRatingBar.setRating(recommendGame.star);
		
		//推荐游戏详情
		mDetailTextView.setText(activity.getString(RHelper.getStringResIDByName(activity, "p7725_sdk_recommend_game_detail"), recommendGame.info));
		
		ImageView imageView;

		//添加推荐游戏的图片
		ArrayList<String> pictureList = recommendGame.pictureList;
		// Each screenshot is 140 dp wide (420 px at density 3), fills the strip's height, and has
		// 30 px margins on each side.
		int imageWidth = ScreenUtils.dp2px(activity, 140);
		int len = pictureList.size();
		for(int i = 0; i < len; i++) {
			imageView = new ImageView(activity);
			imageLoader.DisplayImage(pictureList.get(i), imageView);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageWidth, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
			params.leftMargin = 30;
			params.rightMargin = 30;
			// Views are appended to whatever the strip already holds.
			mPictureLinearLayout.addView(imageView, params);
		}
		
		//点击下载按钮，跳转到下载管理
		mDownloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(recommendGame != null) {
					Game game = new Game();
					game.setAlias(recommendGame.alias);
					game.setLink(recommendGame.link);
					game.setName(recommendGame.name);
					game.setPackage_name(recommendGame.packageName);
					game.setPicture(recommendGame.picture);
					game.setSize(recommendGame.size);
					game.setType(recommendGame.type);
					game.setIcon(recommendGame.icon);
					// The Game carries alias, link, name, package name, picture, size, type and
					// icon; star, info and pictureList are not copied.
					Common.startDownload(activity, game);
				}
			}
		});
		
		
	}
	
	//清除图片缓存
	public void cleanImageCache() {
		// Clears the loader built in the constructor, which is the same loader that initView used
		// for the icon and pictures.
		imageLoader.clearCache();
	}
	
}
