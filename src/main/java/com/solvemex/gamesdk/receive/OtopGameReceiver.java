/*
 * When a connectivity change arrives and the network is up, reads the saved wake time through
 * HeartManager.getClockTime. If the current hour is not past that hour, sets a one-shot RTC_WAKEUP
 * alarm for today at that time, which starts OtopGameService with the Notices extra and the
 * NOTICES_FILTER action. Any exception is caught and printed, so a bad preference never escapes
 * the receiver.
 */
package com.solvemex.gamesdk.receive;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.solvemex.gamesdk.entity.Notices;
import com.solvemex.gamesdk.manager.HeartManager;
import com.solvemex.gamesdk.service.OtopGameService;
import com.solvemex.gamesdk.util.CheckNetUtils;

import java.util.Calendar;
import java.util.HashMap;

/** 在网络连接的时候，启动闹钟*/
public class OtopGameReceiver extends BroadcastReceiver {
	private static final String NOTICES_FILTER = "com.solvemex.gamesdk.service.NOTICES_FILTER";

	String connectivityAction = ConnectivityManager.CONNECTIVITY_ACTION;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		//捕获所有异常
		try{
			//先判别，是否是网络连接广播
			if(connectivityAction.equals(intent.getAction()) && CheckNetUtils.isNetworkConnected(context)){
				AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				//拿到当前的小时时间
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(System.currentTimeMillis());
				int hour = calendar.get(Calendar.HOUR_OF_DAY);
				//拿到设定的唤醒时间
				HashMap<String, Object> hs = HeartManager.getClockTime(context);
				if (hs != null) {
					Notices notices = (Notices) hs.get("notices");
					// Only hours are compared. For example, with a wake time of 8:30, the alarm is
					// set at 7:10 but not at 9:00. At 8:45 the set time is already past, and
					// AlarmManager fires such an alarm at once.
					if(hour <= notices.hour){//该启动了
						calendar.set(Calendar.HOUR_OF_DAY, notices.hour);
						calendar.set(Calendar.MINUTE, notices.monute);
						long triggerAtMillis = calendar.getTimeInMillis();
						Intent serviceIntent = new Intent(context, OtopGameService.class);
						serviceIntent.putExtra("notices", notices);
						serviceIntent.setAction(NOTICES_FILTER);
						// Request code 0 with the same intent returns the same PendingIntent each
						// time. Each new set therefore replaces the earlier alarm instead of
						// adding another.
						PendingIntent pi = PendingIntent.getService(context, 0, serviceIntent, 0);
						am.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pi);
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

}
