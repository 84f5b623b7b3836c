/*
 * Shows the deposit history screen: it sets the layout and title, then loads records on a
 * background thread and hands them to the UI thread through a Handler. A non-empty result is bound
 * to the list with a SimpleAdapter; an empty one hides the list, and null leaves it unchanged.
 */
package com.solvemex.gamesdk.floats;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.solvemex.gamesdk.manager.UserManager;
import com.solvemex.gamesdk.util.RHelper;
import com.solvemex.gamesdk.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @说明：充值记录界面
 */
public class DepositsRecord {
	private TitleView _mTitleView;
	private ListView _mListView;
	/**
	 * Created without a Looper argument, so it posts to the looper of the thread that constructs
	 * this object, which must be the UI thread for the list update to be legal.
	 */
	private Handler _handler = new Handler();

	public DepositsRecord(Context context, Handler handler) {
		final Activity activity = (Activity) context;
		final UserManager userManager = new UserManager(activity, handler);

		findView(activity);
		initView(activity);
		// Started after findView and initView, so _mListView exists when the posted runnable uses
		// it.
		new Thread(new RecordData(activity, userManager)).start();
	}

	private void findView(final Activity activity) {
		activity.setContentView(RHelper.getLayoutResIDByName(activity,
				"p7725_sdk_view_deposits_record"));
		_mTitleView = (TitleView) activity.findViewById(RHelper
				.getIdResIDByName(activity, "deposits_record_title"));
		_mListView = (ListView) activity.findViewById(RHelper
				.getIdResIDByName(activity, "deposits_record_list"));
	}

	private void initView(final Activity activity) {
		_mTitleView.mNameTextView.setText(RHelper.getStringResIDByName(
				activity, "p7725_deposits_record"));
		_mTitleView.mPreviousButton.setVisibility(View.VISIBLE);
	}

	/**
	 * @说明：获取充值记录
	 */
	class RecordData implements Runnable {
		Activity activity;
		UserManager userManager;

		public RecordData(final Activity activity, UserManager userManager) {
			this.activity = activity;
			this.userManager = userManager;
		}

		@Override
		public void run() {
			// Blocking fetch, run on this worker thread.
			final ArrayList<HashMap<String, Object>> result = userManager
					.getDepositsRecord();

			// UI线程
			_handler.post(new Runnable() {
				@Override
				public void run() {
					// On null the list keeps its empty default state and stays visible.
					if (result == null)
						return;

					if (result.size() > 0) {
						// 显示记录循环
						String[] from = new String[] { "deposit_record_game",
								"deposit_record_way", "deposit_record_gold",
								"deposit_record_money", "deposit_record_time" };
						// Each key in from is paired with the view id at the same index; the value
						// under "deposit_record_gold" is shown in the view with id
						// "deposit_record_gold".
						int[] to = new int[] {
								RHelper.getIdResIDByName(activity,
										"deposit_record_game"),
								RHelper.getIdResIDByName(activity,
										"deposit_record_way"),
								RHelper.getIdResIDByName(activity,
										"deposit_record_gold"),
								RHelper.getIdResIDByName(activity,
										"deposit_record_money"),
								RHelper.getIdResIDByName(activity,
										"deposit_record_time") };

						// 数据适配器
						SimpleAdapter adapter = new SimpleAdapter(activity,
								result, RHelper.getLayoutResIDByName(activity,
										"p7725_sdk_item_deposits_record"),
								from, to);
						_mListView.setAdapter(adapter);
					} else {
						_mListView.setVisibility(View.GONE);
					}
				}
			});
		}
	}
}
