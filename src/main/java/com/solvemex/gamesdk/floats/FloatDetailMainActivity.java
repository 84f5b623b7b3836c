/*
 * Hosts the floating-button detail screens: onCreate reads the "type" extra and builds the
 * matching screen helper on this activity, or opens the download list. The binding and password
 * helpers report back through postResult, which forwards each message to mHandler on the main
 * thread. mHandler removes the loading dialog, then shows a success, failure or timeout dialog
 * based on message.what. Confirming a success dialog sets BINDING_RESULT_CODE and closes the
 * activity.
 */
package com.solvemex.gamesdk.floats;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.library.providers.downloads.ui.DownloadListActivity;
import com.solvemex.gamesdk.MyDialog;
import com.solvemex.gamesdk.entity.RecommendGame;
import com.solvemex.gamesdk.entity.User;
import com.solvemex.gamesdk.interfa.IHandleResult;
import com.solvemex.gamesdk.manager.UserManager;
import com.solvemex.gamesdk.util.Constants;
import com.solvemex.gamesdk.util.DialogUtils;
import com.solvemex.gamesdk.util.RHelper;

/**
 * @说明：浮动按钮界面Activity控制(根据type类型判断显示何种View)
 */
@SuppressLint("ResourceAsColor")
public class FloatDetailMainActivity extends FragmentActivity implements
		IHandleResult {
	Context mContext = this;
	public static final String VIEW_TYPE = "type";
	public static final String CHANGE_PASSWORD = "changePassword";
	public static final String BINDING = "binding";
	public static final String DEPOSITS_RECORD = "depositsRecord";
	public static final String GAME_DETAIL = "gameDetail";
	public static final String DOWNLOAD_MANAGER = "downloadManager";

	// 使用类型
	String mType = "";

	MyDialog mDialog;
	private GameDetail _mGameDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 获取类型
		mType = getIntent().getStringExtra(VIEW_TYPE);

		if (mType.equals(BINDING)) { // 快速登录用户绑定帐号
			// The current remembered name is passed as the quick-login account to bind.
			new BindingAccount(mContext, UserManager.getCurrentName(mContext),
					mHandler, this);
		} else if (mType.equals(CHANGE_PASSWORD)) { // 修改密码
			new ChangePassword(mContext, mHandler, this);
		} else if (mType.equals(DEPOSITS_RECORD)) { // 充值记录
			new DepositsRecord(mContext, mHandler);
		} else if (mType.equals(DOWNLOAD_MANAGER)) { // 下载管理
			Intent intent = new Intent(mContext, DownloadListActivity.class);
			// The download list opens as a separate activity; this one sets no layout of its own
			// for this type.
			startActivityForResult(intent, Constants.DETAIL_REQUEST_CODE);
		} else if (mType.equals(GAME_DETAIL)) { // 游戏详情
			RecommendGame game = (RecommendGame) getIntent()
					.getSerializableExtra("game");
			// A passed game object takes priority; otherwise the game is looked up by its alias
			// extra.
			if (game != null)
				_mGameDetail = new GameDetail(mContext, mHandler, game);
			else {
				String game_alias = getIntent().getStringExtra("alias");
				_mGameDetail = new GameDetail(mContext, mHandler, game_alias);
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The loading dialog is removed before the switch, so it disappears for any message
			// code, including ones with no case.
			super.handleMessage(msg);
			((Activity) mContext).removeDialog(Constants.LOADING_DIALOG);

			if (msg == null)
				return;

			Bundle bundle = msg.getData();
			User user = (User) bundle.getSerializable("user");

			// Codes 1 and 8 come from BindingAccount and ChangePassword success, 3 and 9 from
			// their failures, and 4 from either.
			switch (msg.what) {
			// 修改密码成功
			case 8:
				// Only success dialogs are stored in mDialog, so the shared listener can dismiss
				// them before finishing.
				mDialog = showDialog(getResources().getString(
						RHelper.getStringResIDByName(mContext,
								"p7725_sdk_text_changepass_ok")),
						onClickListener);
				break;
			// 修改密码失败
			case 9:
				// Failure dialogs get no listener, leaving the form open for another try.
				showDialog(user.getMessage(), null);
				break;
			// 绑定帐号成功
			case 1:
				mDialog = showDialog(mContext.getString(RHelper
						.getStringResIDByName(mContext,
								"p7725_sdk_tv_binding_success")), onClickListener);
				break;
			// 绑定帐号失败
			case 3:
				showDialog(user.getMessage(), null);
				break;
			// 网络超时
			case 4:
				showDialog(
						mContext.getString(RHelper.getStringResIDByName(
								mContext, "p7725_sdk_text_timeout")), null);
				break;
			}
		}
	};

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Set for both binding and password-change success.
			setResult(Constants.BINDING_RESULT_CODE);
			if (mDialog != null)
				mDialog.dismiss();
			finish();
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		// Builds the progress dialog the helpers request with showDialog(LOADING_DIALOG).
		if (id == Constants.LOADING_DIALOG) {
			ProgressDialog mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setMessage(getString(RHelper.getStringResIDByName(
					this, "com_7725_loading")));
			return mProgressDialog;
		} else {
			return super.onCreateDialog(id);
		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}

	public MyDialog showDialog(String message, View.OnClickListener listener) {
		return DialogUtils.showDialog(mContext, message, mContext
				.getString(RHelper.getStringResIDByName(mContext,
						"p7725_sdk_text_sure")), listener);
	}

	@Override
	public void postResult(Message msg) {
		// Called from the helpers' worker threads; sendMessage moves handling onto mHandler's
		// thread.
		mHandler.sendMessage(msg);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// _mGameDetail is only set for the gameDetail type.
		if (_mGameDetail != null)
			_mGameDetail.cleanImageCache();
	}
}
