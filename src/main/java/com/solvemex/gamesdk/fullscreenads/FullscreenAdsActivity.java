/*
 * Hosts the full-screen ad pager as its whole content and closes itself on the pager's events.
 * FullscreenAdsManager.show puts the ad list into the intent as a serializable extra under
 * FULL_SCREEN_ADS_LIST_KEY.
 */
package com.solvemex.gamesdk.fullscreenads;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solvemex.gamesdk.entity.FloatAd;
import com.solvemex.gamesdk.floatads.FloatAdsManager;

import java.util.ArrayList;

public class FullscreenAdsActivity extends Activity implements FullScreenAdsPageView.IFullScreenAdsCallback
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		activityManager.getRunningTasks(1);
		
		Intent intent = getIntent();
		// Unchecked cast: the extra must be an ArrayList of FloatAd.
		@SuppressWarnings("unchecked")
		ArrayList<FloatAd> floadAdData = (ArrayList<FloatAd>) intent.getSerializableExtra(FullscreenAdsManager.FULL_SCREEN_ADS_LIST_KEY);

		FullScreenAdsPageView adsPageView = new FullScreenAdsPageView(this, floadAdData, this);

		LinearLayout rootLayout = new LinearLayout(this);
		rootLayout.addView(adsPageView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		setContentView(rootLayout);		
	}

	@Override
	public void onEventCalloback(int eventID, Object obEventData)
	{
		switch (eventID)
		{
			case FullScreenAdsPageView.IFullScreenAdsCallback.FULL_SCREEN_ADS_EVENT_ON_DO_SHOW_TADAY_CLICK:
				// Stores the not-show-today mark so isShowToday returns false for the rest of the
				// day, then closes.
				FullscreenAdsManager.instance().setNotShowToday();
				finish();
			case FullScreenAdsPageView.IFullScreenAdsCallback.FULL_SCREEN_ADS_EVENT_ON_CLOSE_BUTTON_CLICK:
				finish();
				break;
		}

		// Only the close event carries a FloatAd, so closing writes a click log for the ad on the
		// current page; the not-show-today event passes null and logs nothing here.
		if (obEventData != null && obEventData instanceof FloatAd)
		{
			FloatAd data = (FloatAd) obEventData;
			FloatAdsManager.instance().addClickLog(this, 1, data.getId());
		}
	}
}
