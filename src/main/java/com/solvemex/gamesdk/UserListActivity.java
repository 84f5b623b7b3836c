/*
 * Shows a list of user names passed in the launching intent's "names" extra, under a header row
 * built in code. It returns one name to the caller as the "name" extra with result code 200.
 * Tapping a row returns that row's name. The back key returns currentName, which is the first
 * name, or "" when the list is empty or missing.
 */
package com.solvemex.gamesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvemex.gamesdk.util.RHelper;
import com.solvemex.gamesdk.util.ScreenUtils;

import java.util.ArrayList;

public class UserListActivity extends Activity{
	/**
	 * goBack passes this code to setResult, and every exit goes through goBack, both tap and back
	 * key.
	 */
	static public final int resultCode = 200;
	
	RelativeLayout rl_userlist_root;
	ListView lv_userlist;
	
	ArrayList<String> names;
	/**
	 * The value returned on back. It stays "" unless onCreate finds at least one name.
	 */
	String  currentName = "";
	Context context = this;
	
	private void init(){
		// May be null if the extra is absent, in which case onCreate sets no adapter.
		names = getIntent().getStringArrayListExtra("names");
	}
	
	private void setupView(){
		rl_userlist_root = (RelativeLayout)findViewById(RHelper.getIdResIDByName(context, "rl_userlist_root"));
		lv_userlist = (ListView)findViewById(RHelper.getIdResIDByName(context, "lv_userlist"));
		
		lv_userlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// position 0 is the header view
				if(position==0) return;
				// The header shifts rows by one, so tapped position 3 returns names.get(2).
				currentName = names.get(position-1);
				goBack(currentName);
			}
		});
		LinearLayout headLinearLayout = new LinearLayout(this);
		headLinearLayout.setOrientation(LinearLayout.HORIZONTAL);

		TextView view = new TextView(this);
		view.setText(getString(RHelper.getStringResIDByName(context, "p7725_sdk_text_choose_username")));
		view.setBackgroundColor(Color.parseColor("#EA8F20"));
		view.setTextColor(Color.BLACK);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(16f);
		LinearLayout.LayoutParams headParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		headParams.gravity = Gravity.CENTER;
		headLinearLayout.addView(view, headParams);

		// The header is added here, before onCreate sets the adapter, an order older platform
		// versions require.
		lv_userlist.addHeaderView(headLinearLayout);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Both layouts must define the ids rl_userlist_root and lv_userlist, because setupView
		// looks them up by name.
		if(ScreenUtils.getScreenOrientation(this)==Configuration.ORIENTATION_LANDSCAPE)
			setContentView(RHelper.getLayoutResIDByName(context, "p7725_sdk_activity_userlist"));
		else
			setContentView(RHelper.getLayoutResIDByName(context, "p7725_sdk_activity_userlist_vertical"));
		
		// The layout must be set first, and setupView must run before the adapter is attached.
		init();
		setupView();
		
		if(names!=null){
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, RHelper.getLayoutResIDByName(context, "p7725_sdk_item_userlist"), names);
			lv_userlist.setAdapter(adapter);
			if(names.size()>0){
				// Makes a back press without a tap return the first name.
				currentName = names.get(0);
			}
		}
	}		
	
	private void goBack(String info){
		Intent intent = new Intent();
		intent.putExtra("name", info);
		setResult(resultCode, intent);
		
		finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if(keyCode==KeyEvent.KEYCODE_BACK){
			// Back never closes the screen without a result: it always returns currentName with
			// code 200.
			goBack(currentName);
			
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
}
