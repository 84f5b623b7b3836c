/*
 * Shows a user-center screen: it inflates its layout, registers itself as the click listener of
 * five rows, and shows the account name under the title. The bind state read in initView from the
 * stored User decides which name is shown. It also decides what the change-password and binding
 * rows do. Rows started with DETAIL_REQUEST_CODE bring the user back through onActivityResult,
 * which re-runs initView so the name and bind state refresh.
 */
package com.solvemex.gamesdk.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.library.providers.downloads.ui.DownloadListActivity;
import com.solvemex.gamesdk.UserDeclare;
import com.solvemex.gamesdk.entity.User;
import com.solvemex.gamesdk.floats.FloatDetailMainActivity;
import com.solvemex.gamesdk.manager.ShareByFacebookManager;
import com.solvemex.gamesdk.manager.UserManager;
import com.solvemex.gamesdk.util.Constants;
import com.solvemex.gamesdk.util.RHelper;
import com.solvemex.gamesdk.util.Toasts;
import com.solvemex.gamesdk.view.TitleView;

public class FloatUserCenterFragment extends BaseFragment implements View.OnClickListener {

	TitleView mTitleView;
	TextView mUsernameTextView;
	/**
	 * Stays null when no User is stored; then the change-password row opens and the binding row
	 * does nothing.
	 */
	private String isBind;
	/**
	 * These are the bind states.
	 */
	private static final String NOT_YET_BINDING = "0";
	private static final String HAS_BINDING = "1";
	public static final String CAN_BINDING = "2";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		View view = inflater.inflate(RHelper.getLayoutResIDByName(mContext, "p7725_sdk_fragment_user_center"), container, false);
		findView(view);
		initView();
		return view;
	}

	private void findView(View view){
		view.findViewById(RHelper.getIdResIDByName(mContext, "user_center_invite_by_fb")).setOnClickListener(this);
		view.findViewById(RHelper.getIdResIDByName(mContext, "user_center_change_password")).setOnClickListener(this);
		view.findViewById(RHelper.getIdResIDByName(mContext, "user_center_binding_username")).setOnClickListener(this);
		view.findViewById(RHelper.getIdResIDByName(mContext, "user_center_download_manager")).setOnClickListener(this);
		view.findViewById(RHelper.getIdResIDByName(mContext, "user_center_deposits_record")).setOnClickListener(this);
		mTitleView = (TitleView) view.findViewById(RHelper.getIdResIDByName(mContext, "user_center_title"));
		mUsernameTextView = (TextView) view.findViewById(RHelper.getIdResIDByName(mContext, "user_center_username"));
	}

	public void initView(){
		mTitleView.mNameTextView.setText(RHelper.getStringResIDByName(mContext, "p7725_sdk_user_center"));
		User mUser = UserDeclare.getUser(mContext);
		if (mUser != null){
			isBind  = mUser.getIsBind();
			// For any state but "2", a Facebook login with a non-empty bound username shows that
			// name; every other case shows the current login name.
			if(!FloatUserCenterFragment.CAN_BINDING.equals(isBind)){
				if ("facebook".equals(mUser.getChannel()) && !"".equals(mUser.getBind_username())){
					//已经绑定7725账号
					mUsernameTextView.setText(getString(RHelper.getStringResIDByName(mContext, "p7725_sdk_user_id"), mUser.getBind_username()));
				}else {
					//其他情况使用当前登录名称
					mUsernameTextView.setText(getString(RHelper.getStringResIDByName(mContext, "p7725_sdk_user_id"), UserManager.getCurrentName(mContext)));
				}
			}else{
				//可绑定账号
				mUsernameTextView.setText(getString(RHelper.getStringResIDByName(mContext, "p7725_sdk_user_id"), UserManager.getCurrentName(mContext)));
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == RHelper.getIdResIDByName(mContext, "user_center_invite_by_fb")){
			// 1001 is the request code handed to the invite call.
			ShareByFacebookManager.invite(mContext, 1001);
		}else if(id == RHelper.getIdResIDByName(mContext, "user_center_change_password")){
			// An account in state "2" gets a must-bind hint instead of the password screen.
			if(!CAN_BINDING.equals(isBind)){
				Intent intent = new Intent(mContext, FloatDetailMainActivity.class);
				intent.putExtra("type", "changePassword");
				startActivityForResult(intent, Constants.DETAIL_REQUEST_CODE);
			}else{
				Toasts.makeTextLong(mContext, RHelper.getStringResIDByName(mContext, "p7725_sdk_binding_hint_must_bind"));
			}
		}else if(id == RHelper.getIdResIDByName(mContext, "user_center_binding_username")){
			// Only state "2" opens binding; "1" shows already-bound, "0" or empty shows
			// not-bindable, and any other value does nothing.
			if (CAN_BINDING.equals(isBind)) {
				Intent intent = new Intent(mContext, FloatDetailMainActivity.class);
				intent.putExtra("type", "binding");
				startActivityForResult(intent, Constants.DETAIL_REQUEST_CODE);
			}else if(HAS_BINDING.equals(isBind)){
				Toasts.makeTextLong(mContext, RHelper.getStringResIDByName(mContext, "p7725_sdk_binding_hint_already_bind"));
			}else if("".equals(isBind) || NOT_YET_BINDING.equals(isBind)){
				Toasts.makeTextLong(mContext, RHelper.getStringResIDByName(mContext, "p7725_sdk_binding_hint_not_bind"));
			}
		}else if(id == RHelper.getIdResIDByName(mContext, "user_center_download_manager")){
			Intent intent = new Intent(mContext, DownloadListActivity.class);
			startActivityForResult(intent, Constants.DETAIL_REQUEST_CODE);
		}else if(id == RHelper.getIdResIDByName(mContext, "user_center_deposits_record")){
			Intent intent = new Intent(mContext, FloatDetailMainActivity.class);
			intent.putExtra("type", "depositsRecord");
			// Started without a request code, so returning from the deposits record does not
			// refresh this screen.
			startActivity(intent);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//修改按钮绑定状态
		if (requestCode == Constants.DETAIL_REQUEST_CODE) {
			// Reloads the user so a binding or password change made in the detail screen shows at
			// once.
			initView();
		}
	}

	public void onResume() {
		super.onResume();
	}

	public void onPause() {
		super.onPause();
	}

}
