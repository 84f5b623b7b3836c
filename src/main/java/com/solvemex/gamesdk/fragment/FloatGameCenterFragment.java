/*
 * Builds a game-center screen with an ad pager on top and recommended games below, shown in a grid
 * in landscape and in a list in portrait. Games and ads are fetched on separate background threads
 * through GameManager. Each fetch posts its result to the main-thread Handler, which updates the
 * shared lists and notifies the adapters. Games arrive 20 per page, counted by mGamePage, and the
 * "more" button appends the next page while the server reports one. Tapping a game or an ad opens
 * FloatDetailMainActivity with type "gameDetail".
 */
package com.solvemex.gamesdk.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solvemex.gamesdk.adapter.FloatGameCenterAdapter;
import com.solvemex.gamesdk.adapter.MyViewPagerAdapter;
import com.solvemex.gamesdk.entity.Advertisement;
import com.solvemex.gamesdk.entity.RecommendGame;
import com.solvemex.gamesdk.floats.FloatDetailMainActivity;
import com.solvemex.gamesdk.manager.GameManager;
import com.solvemex.gamesdk.util.Constants;
import com.solvemex.gamesdk.util.Print;
import com.solvemex.gamesdk.util.RHelper;
import com.solvemex.gamesdk.util.ScreenUtils;
import com.solvemex.gamesdk.view.ImproveGridView;
import com.solvemex.gamesdk.view.ImproveListView;
import com.solvemex.gamesdk.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;

public class FloatGameCenterFragment extends BaseFragment implements AdapterView.OnItemClickListener  {

	ImproveGridView mImproveGridView;
	ImproveListView mImproveListView;
	Button mMoreGameButton;
	LinearLayout mMoreGameLinearLayout;
	ViewPager mAdViewPager;
	TitleView mTitleView;
	private FloatGameCenterAdapter _mAdapter;
	MyViewPagerAdapter mPagerAdapter;
	private ArrayList<RecommendGame> _mGameArrayLists = new ArrayList<RecommendGame>();
	GameManager mGameManager;
	/**
	 * Created while onCreateView runs, so runnables posted here touch views on that UI thread
	 * rather than the worker threads.
	 */
	Handler handler = new Handler();
	/**
	 * Pages of the ad pager; each LinearLayout is one row holding up to visibleNum ads side by
	 * side.
	 */
	ArrayList<LinearLayout> mAdViews = new ArrayList<LinearLayout>();
	/**
	 * Raised by each finished game or ad load and wrapped back to 0 when it reaches 2.
	 */
	int gameFinishCount;
	/**
	 * One-based page number sent to getGameList, advanced after every non-null response.
	 */
	int mGamePage = 1;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(RHelper.getLayoutResIDByName(mContext, "p7725_sdk_fragment_game_center"), container, false);
		// Orientation is read once here, so only one of mImproveGridView and mImproveListView is
		// ever assigned.
		int orientation = ScreenUtils.getScreenOrientation(mContext);
		findView(view, orientation);
		initView(view, orientation);
		addRecommendGameData(orientation);
		addAdData(orientation);
		return view;
	}

	private void findView(View view, int orientation){
		mAdViewPager = (ViewPager) view.findViewById(RHelper.getIdResIDByName(mContext, "game_center_ad"));
		mTitleView = (TitleView) view.findViewById(RHelper.getIdResIDByName(mContext, "game_center_title"));
		mTitleView.mNameTextView.setText(RHelper.getStringResIDByName(mContext, "p7725_sdk_recommend_game"));
		mMoreGameLinearLayout = (LinearLayout) view.findViewById(RHelper.getIdResIDByName(mContext, "root"));
		// The more-game button is looked up inside the "root" layout, not the whole view.
		mMoreGameButton = (Button) mMoreGameLinearLayout.findViewById(RHelper.getIdResIDByName(mContext, "more_game"));
		if(orientation == Configuration.ORIENTATION_LANDSCAPE) { //横屏
			mImproveGridView = (ImproveGridView) view.findViewById(RHelper.getIdResIDByName(mContext, "game_center_grid"));
		} else { //竖屏
			Print.out("mImproveListView");
			mImproveListView = (ImproveListView) view.findViewById(RHelper.getIdResIDByName(mContext, "game_center_list"));
		}
	}

	private void initView(View view, final int orientation){
		mGameManager = new GameManager(mContext, handler);
		// The pager adapter is built on mAdViews itself, so rows appended later appear after
		// notifyDataSetChanged.
		mAdViewPager.setAdapter(mPagerAdapter = new MyViewPagerAdapter(mAdViews));
		if(orientation == Configuration.ORIENTATION_LANDSCAPE) { //横屏
			mImproveGridView.setVisibility(View.VISIBLE);
			mImproveGridView.setFocusable(false);
			// The adapter shares _mGameArrayLists, so appending to that list and notifying is
			// enough to refresh the grid or list.
			mImproveGridView.setAdapter(_mAdapter = new FloatGameCenterAdapter(_mGameArrayLists, mContext));
			mImproveGridView.setOnItemClickListener(this);
		} else { //竖屏
			mImproveListView.setVisibility(View.VISIBLE);
			mImproveListView.setFocusable(false);
			mImproveListView.setAdapter(_mAdapter = new FloatGameCenterAdapter(_mGameArrayLists, mContext));
			mImproveListView.setOnItemClickListener(this);
		}
		mMoreGameButton.setClickable(true);
		mMoreGameButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap asks for the next page of 20 games and appends it.
				addRecommendGameData(orientation);
			}
		});
	}

	private void addRecommendGameData(int orientation){
		Runnable runnable = new RecommendGameRunnable();
		// Runs the blocking fetch on a new worker thread; nothing stops a second tap from starting
		// another fetch before the first returns.
		new Thread(runnable).start();
	}

	private class RecommendGameRunnable implements Runnable{

		@Override
		public void run() {
			final HashMap<String, Object> result = mGameManager.getGameList(mGamePage, 20);
			handler.post(new Runnable() {
				@Override
				public void run() {
					// On a null result the page number and button stay as they are, so the next
					// tap asks for the same page again.
					if (result == null) return;
					ArrayList<RecommendGame> games = (ArrayList<RecommendGame>) result.get("gameList");
					boolean next = (Boolean) result.get("next");
					if (games.size() > 0) {
						_mGameArrayLists.addAll(games);
					}
					// For example, the first load requests page 1 and leaves mGamePage at 2, so
					// the first "more" tap fetches page 2.
					mGamePage++;
					mMoreGameButton.setVisibility(next ? View.VISIBLE : View.GONE);
					_mAdapter.notifyDataSetChanged();
					gameFinishCount++;
					if(gameFinishCount == 2) gameFinishCount = 0;
				}
			});
		}

	}


	private void addAdData(int orientation){
		Runnable runnable = new AdRunnable(orientation);
		new Thread(runnable).start();
	}

	private class AdRunnable implements Runnable{
		final int[] visibleNum = new int[1];
		final int[] paddingSize = new int[1];

		public AdRunnable(int orientation) {
			if(orientation == Configuration.ORIENTATION_LANDSCAPE){ //横屏
				// In landscape each pager page holds 4 ads with 5dp side margins; in portrait it
				// holds 2 ads with 8dp margins.
				visibleNum[0] = 4;
				paddingSize[0] = ScreenUtils.dp2px(mContext, 5);
			}else{
				visibleNum[0] = 2;
				paddingSize[0] = ScreenUtils.dp2px(mContext, 8);
			}
		}

		@Override
		public void run() {
			final ArrayList<Advertisement> result = mGameManager.getAdList();
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (result == null) return;
					LinearLayout linearLayout = null;
					int len = result.size();
					for (int i = 0 ; i < len; i++){
						// A new row starts at each multiple of visibleNum: with 4 per row and 6
						// ads, indices 0 and 4 open rows, giving pages of 4 and 2. Each row is
						// added to mAdViews as soon as it is made, so linearLayout is set before
						// addView runs.
						if(i % visibleNum[0] ==0 ){
							linearLayout = new LinearLayout(mContext);
							linearLayout.setOrientation(LinearLayout.HORIZONTAL);
							if(linearLayout != null){
								mAdViews.add(linearLayout);
							}
						}

						Advertisement ad = result.get(i);
						ImageView iv = new ImageView(mContext);
						mImageLoader.DisplayImage(ad.image, iv);
						// The tag stores the ad's index in result, which the click handler reads
						// back to pick that ad's alias.
						iv.setTag(i);
						iv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								int position = (Integer) v.getTag();
								Intent intent = new Intent(mContext, FloatDetailMainActivity.class);
								intent.putExtra("type", "gameDetail");
								intent.putExtra("alias", result.get(position).alias);
								startActivityForResult(intent, Constants.DETAIL_REQUEST_CODE);
							}
						});
						// A zero width with weight 1 splits the row's width equally among its ads.
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
						params.weight = 1;
						params.leftMargin = paddingSize[0];
						params.rightMargin = paddingSize[0];
						linearLayout.addView(iv, params);
					}
					mPagerAdapter.notifyDataSetChanged();
					_mAdapter.notifyDataSetChanged();
					gameFinishCount++;
					if(gameFinishCount == 2){
						gameFinishCount = 0;
					}
				}
			});
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes the same list the adapter shows.
		RecommendGame data = _mGameArrayLists.get(position);
		Intent intent = new Intent(mContext, FloatDetailMainActivity.class);
		intent.putExtra("type", "gameDetail");
		// Passes the whole RecommendGame, whereas an ad click passes only its alias.
		intent.putExtra("game", data);
		startActivityForResult(intent, Constants.DETAIL_REQUEST_CODE);
	}

	public void onDestroy() {
		super.onDestroy();
		// Frees the images cached by the game adapter.
		_mAdapter.cleanImageCache();
	}

	public void onResume() {
		super.onResume();
	}

	public void onPause() {
		super.onPause();
	}

}
