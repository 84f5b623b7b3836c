/*
 * Shows a pushed notice as a custom notification, and is started by an intent that carries the
 * notices action and a serialized Notices extra. A worker thread reads a base URL from properties
 * loaded by WebUtil and appends the game name from a string resource. It fetches JSON from that
 * URL and passes it to settingNoticesParam, which fills the Notices object, downloads its image
 * and posts the notification. The service stops itself once the worker finishes. onDestroy then
 * uses the stored notificationManager to remove the notification 20 minutes later.
 */
package com.solvemex.gamesdk.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.solvemex.gamesdk.entity.Notices;
import com.solvemex.gamesdk.util.CheckNetUtils;
import com.solvemex.gamesdk.util.ClassUtil;
import com.solvemex.gamesdk.util.HttpUtils;
import com.solvemex.gamesdk.util.Print;
import com.solvemex.gamesdk.util.RHelper;
import com.solvemex.gamesdk.util.WebUtil;

import java.io.InputStream;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 *  @description: 通知推送服务
 */ 
public class OtopGameService extends Service
{
	/**
	 * Assigned only when a notification is actually posted; if no notice was shown it stays null
	 * and the delayed cancel in onDestroy does nothing.
	 */
	NotificationManager notificationManager;

	/**
	 * Property key whose value is the base URL the game name is appended to.
	 */
	public static final String URL = "clock_url";
	private static final int NOTIFICATION_ID = 1;
	String notices_filter = "com.solvemex.gamesdk.service.NOTICES_FILTER";
	private static final String TAG = "OtopGameService";
	Context context = this;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	
	@Override
	public void onStart(final Intent intent, int startId)
	{
		super.onStart(intent, startId);
		// Only start intents carrying the notices action do any work here; a null intent or any
		// other action is ignored.
		if(intent != null && notices_filter.equals(intent.getAction()))
		{
			// With no network the service stops at once instead of starting the worker thread.
			if (!CheckNetUtils.isNetworkConnected(OtopGameService.this))
			{
				stopSelf();
				return;
			}

			// Network reads, JSON parsing and the image download all run off the main thread. The
			// finally block stops the service whether the work succeeds, finds no URL or throws.
			new Thread(new Runnable()
			{
				public void run()
				{
					try
					{
						WebUtil webUtil = new WebUtil();
						Properties props = webUtil.getProperties(context);
						String url = props.getProperty(URL);
						
						String gamename = getString(RHelper.getStringResIDByName(context,"com_7725_sdkProtocolGame"));
						if (url != null)
						{
							// The game name is concatenated straight onto the property value with
							// nothing in between, so the stored value must already end where the
							// name belongs.
							url = url + gamename;
							InputStream is = HttpUtils.get(context, "", url, null);
							String jsonstr = WebUtil.read(is);
							// The extra supplies hour and time for the timestamp text; title,
							// content and image are then filled in from the response.
							Notices notices = (Notices) intent.getSerializableExtra("notices");
							settingNoticesParam(jsonstr, notices);
						} else
						{
							Print.log(5, TAG, "找不到下载路径");
						}
					} catch (JSONException e)
					{
						Print.log(5, TAG, "解析json异常");
						e.printStackTrace();
					} catch (Exception e)
					{

						Print.log(5, TAG, "处理流异常");
						e.printStackTrace();

					} finally
					{

						OtopGameService.this.stopSelf();
					}
				}
			}).start();
		}
	}

	/**
	 * 设置通知参数并发送通知
	 * 
	 * @param jsonstr
	 * @param notices
	 * @throws Exception
	 */
	public void settingNoticesParam(String jsonstr, Notices notices)
			throws Exception
	{
		if (jsonstr == null)
		{
			return;
		}
		JSONObject jsonobject = new JSONObject(jsonstr);
		// A missing key makes getString throw JSONException, which reaches the JSONException
		// handler in onStart, and nothing is posted.
		notices.title = jsonobject.getString("title");
		notices.content = jsonobject.getString("content");
		notices.image = jsonobject.getString("image");

		// A blank image URL means no notification at all, even if title and content are present.
		if (notices.image.trim().equals(""))
		{
			return;
		}
		Intent intent = new Intent(this, ClassUtil.startToActivity(context));
		PendingIntent contentIntent = PendingIntent
				.getActivity(this, 0, intent, 0);
		Notification notification = new Notification(
				RHelper.getDrawableResIDByName(context, "com_7725_logo"),
				notices.title, System.currentTimeMillis());
		RemoteViews contentView = new RemoteViews(getPackageName(),
				RHelper.getLayoutResIDByName(context, "com_7725_notices_layout"));
		// The image is downloaded on the caller's worker thread; if no bytes come back, the
		// notification is never posted.
		InputStream inputStream = HttpUtils.get(context, "", notices.image, null);
		byte[] bitmapByte = WebUtil.readToByte(inputStream);
		if (bitmapByte != null)
		{
			int imgByteLength=bitmapByte.length;
			Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapByte, 0,imgByteLength);
			contentView.setImageViewBitmap(
					RHelper.getIdResIDByName(context, "com_7725_img"),
					bitmap);
			contentView.setTextViewText(RHelper.getIdResIDByName(context,"com_7725_msg"),
					notices.content);

			String timeState = "";
			// Picks a half-day label from a 24-hour value: hour 14 gives "下午: " plus time, hour 9
			// gives "上午: " plus time.
			if (notices.hour >= 12)
			{
				timeState = "下午";
			} else
			{
				timeState = "上午";
			}

			contentView.setTextViewText(RHelper.getIdResIDByName(context,"com_7725_time"),timeState + ": "+ notices.time);
			notification.defaults = Notification.DEFAULT_SOUND;
			notification.defaults |= Notification.DEFAULT_VIBRATE;
			// Auto-cancel removes the notification when the user taps it, which opens the activity
			// chosen by ClassUtil.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.contentView = contentView;
			notification.contentIntent = contentIntent;
			notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			// A fixed ID of 1 means a newer notice replaces the previous one instead of stacking.
			notificationManager.notify(NOTIFICATION_ID, notification);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The service stops itself right after posting, so this usually runs soon after notify.
		// The timer then removes notification 1 after 20 × 60 × 1000 = 1,200,000 ms, unless it was
		// tapped away first.
		new Timer().schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				if (notificationManager != null)
				{
					notificationManager.cancel(NOTIFICATION_ID);
				}
			}
		}, 20 * 60 * 1000);// 20分钟后移除

	}
}
