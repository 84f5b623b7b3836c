/*
 * Robolectric tests drive the SDK's Facebook sharing, LINE sharing and clock-notice paths, and
 * check what each one shows and reports. The Facebook tests open ShareByFacebookActivity through
 * its static entry points or through ShareByFacebookManager, take the opened screen with
 * nextScreen and press its dialog buttons. Every listener callback is recorded as
 * "requestCode:value" in calls, so one list assertion checks both the order and the content. The
 * notice tests shift the default time zone to make local time 10 o'clock, have the server give a
 * clock time and fire the connectivity broadcast. They then follow the scheduled alarm into
 * OtopGameService and its notification, and the zone is put back after each test.
 */
package com.solvemex.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.solvemex.gamesdk.ShareByFacebookActivity.IFacebookInvitableFriendsResultListener;
import com.solvemex.gamesdk.ShareByFacebookActivity.IFacebookInviteFriendsResultListener;
import com.solvemex.gamesdk.ShareByFacebookActivity.IFacebookInviteResultListener;
import com.solvemex.gamesdk.ShareByFacebookActivity.IFacebookShareResultListener;
import com.solvemex.gamesdk.entity.FbInvitableUser;
import com.solvemex.gamesdk.entity.Notices;
import com.solvemex.gamesdk.manager.ShareByFacebookManager;
import com.solvemex.gamesdk.manager.UserManager;
import com.solvemex.gamesdk.receive.OtopGameReceiver;
import com.solvemex.gamesdk.service.OtopGameService;
import com.solvemex.gamesdk.util.RHelper;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.Callable;

public class SharingNoticeJobsTest extends SdkTestCase {

	/**
	 * Callbacks land here in call order; JUnit builds a new test instance for each test method, so
	 * each test starts with an empty list.
	 */
	private final List<String> calls = new ArrayList<String>();

	/**
	 * One object serves all four listener interfaces, so the same listener can be passed to every
	 * entry point under test.
	 */
	private class Listener implements IFacebookShareResultListener, IFacebookInviteResultListener,
			IFacebookInviteFriendsResultListener, IFacebookInvitableFriendsResultListener {
		public void onClickListener(int requestCode, int resultCode) {
			calls.add(requestCode + ":" + resultCode);
		}

		public void onCompleted(int requestCode, String result) {
			calls.add(requestCode + ":" + result);
		}

		/**
		 * Adds one entry per friend; string concatenation turns a null picture into "null", which
		 * friendsListsAccountFriends relies on.
		 */
		public void onCompleted(int requestCode, List<FbInvitableUser> list) {
			for (FbInvitableUser u : list) {
				calls.add(requestCode + ":" + u.getId() + " " + u.getName() + " " + u.getPicture());
			}
		}
	}

	private final Listener listener = new Listener();

	/**
	 * Captured when the test instance is built, before connectAt changes the default, so
	 * restoreTimeZone can put it back.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	/**
	 * The tests show the first element becoming the feed dialog's title and the other four joined
	 * by newlines as its message.
	 */
	private static final ArrayList<String> POST = new ArrayList<String>(Arrays.asList("Kingdom Saga",
			"Level 10", "I beat the dragon", "http://127.0.0.1:8725/fb_site", "http://127.0.0.1:8725/img/a.png"));

	private ShareByFacebookActivity facebook() {
		return nextScreen(ShareByFacebookActivity.class);
	}

	/**
	 * Takes the latest dialog of any kind; the cast throws if that dialog is not an AlertDialog.
	 */
	private static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void press(int button) {
		dialog().getButton(button).performClick();
		// Idling the main looper runs the work the click posted (callbacks, finish, the next
		// dialog) before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(String name) {
		// Resolving the string by resource name keeps the assertions tied to the app's own
		// resources instead of fixed text.
		return host.getString(RHelper.getStringResIDByName(host, name));
	}

	@Test
	public void shareShowsFeedDialogAndReportsPost() {
		ShareByFacebookActivity.show(host, 7, POST, listener);
		ShareByFacebookActivity screen = facebook();
		assertEquals("Kingdom Saga", shadowOf(dialog()).getTitle());
		assertEquals("Level 10\nI beat the dragon\nhttp://127.0.0.1:8725/fb_site\nhttp://127.0.0.1:8725/img/a.png",
				shadowOf(dialog()).getMessage());
		press(AlertDialog.BUTTON_POSITIVE);
		// A positive press on the feed dialog opens a second alert with the success message;
		// pressing its positive button finishes the screen.
		assertEquals(text("com_7725_common_share_success"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(Arrays.asList("7:200"), calls);
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void shareCancelClosesAndReportsZero() {
		ShareByFacebookActivity.show(host, 7, POST, listener);
		ShareByFacebookActivity screen = facebook();
		press(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(screen.isFinishing());
		assertEquals(Arrays.asList("7:0"), calls);
	}

	@Test
	public void shareManagerGivesGameResult200() {
		ShareByFacebookManager.share(host, 7, POST);
		ShareByFacebookActivity screen = facebook();
		assertEquals("Kingdom Saga", shadowOf(dialog()).getTitle());
		press(AlertDialog.BUTTON_POSITIVE);
		// Through the manager the 200 arrives as the activity's result code instead of a listener
		// call.
		assertEquals(200, shadowOf(screen).getResultCode());
	}

	@Test
	public void inviteSendsRequestAndReports200() {
		ShareByFacebookActivity.showInvateView(host, 8, listener);
		ShareByFacebookActivity screen = facebook();
		assertEquals(text("p7725_invite"), shadowOf(dialog()).getTitle());
		assertEquals(text("app_name"), shadowOf(dialog()).getMessage());
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(text("p7725_invite_success"), ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("8:200"), calls);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void inviteManagerGivesGameResult200() {
		ShareByFacebookManager.invite(host, 8);
		ShareByFacebookActivity screen = facebook();
		assertEquals(text("p7725_invite"), shadowOf(dialog()).getTitle());
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(200, shadowOf(screen).getResultCode());
	}

	@Test
	public void inviteFriendSendsToThatFriend() {
		ShareByFacebookActivity.inviteFriends(host, 9, "f1", listener);
		ShareByFacebookActivity screen = facebook();
		assertEquals(text("app_name") + "\nf1", shadowOf(dialog()).getMessage());
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("9:success"), calls);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void inviteFriendCancelOrNoIdFails() {
		ShareByFacebookActivity.inviteFriends(host, 9, "f1", listener);
		facebook();
		press(AlertDialog.BUTTON_NEGATIVE);
		// Clearing the latest dialog lets the assertion below show that a null friend id opens no
		// dialog at all.
		ShadowDialog.reset();
		ShareByFacebookActivity.inviteFriends(host, 9, null, listener);
		assertTrue(facebook().isFinishing());
		assertNull(ShadowDialog.getLatestDialog());
		// Cancelling and a missing id both report "failed", in that order.
		assertEquals(Arrays.asList("9:failed", "9:failed"), calls);
	}

	@Test
	public void friendsListsAccountFriends() {
		ShareByFacebookActivity.getFriends(host, 5, listener);
		assertTrue(facebook().isFinishing());
		assertEquals(Arrays.asList("5:100000000000811 Chen Wei null", "5:100000000000812 Ana Souza null"), calls);
	}

	@Test
	public void invitableFriendsComeWithPictures() {
		ShareByFacebookActivity.getInvitableFriends(host, 6, listener);
		facebook();
		// Three invitable friends come back; only the first and the last are checked.
		assertEquals(3, calls.size());
		assertEquals("6:AaInvite0001 Kenji Sato http://127.0.0.1:8725/images/friend_kenji.png", calls.get(0));
		assertEquals("6:AaInvite0003 Omar Haddad http://127.0.0.1:8725/images/friend_omar.png", calls.get(2));
	}

	/**
	 * Returns the Intent that the LINE screen started, after checking that the screen is already
	 * finishing and that the Intent is ACTION_SEND aimed at LINE's chat picker.
	 */
	private Intent lineIntent() {
		ShareByLINEActivity screen = nextScreen(ShareByLINEActivity.class);
		assertTrue(screen.isFinishing());
		Intent sent = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals(new ComponentName("jp.naver.line.android",
				"jp.naver.line.android.activity.selectchat.SelectChatActivity"), sent.getComponent());
		return sent;
	}

	@Test
	public void lineSharesTextAndImage() {
		PackageInfo line = new PackageInfo();
		line.packageName = "jp.naver.line.android";
		line.applicationInfo = new ApplicationInfo();
		line.applicationInfo.packageName = line.packageName;
		// Registering the LINE package is what lets the share go on; lineMissingShowsToast leaves
		// it out.
		shadowOf(host.getPackageManager()).installPackage(line);
		ShareByLINEActivity.shareText(host, "Join me in Kingdom Saga");
		Intent sent = lineIntent();
		assertEquals("text/plain", sent.getType());
		assertEquals("Join me in Kingdom Saga", sent.getStringExtra(Intent.EXTRA_TEXT));
		ShareByLINEActivity.shareImage(host, "/sdcard/shot.jpg");
		sent = lineIntent();
		assertEquals("image/jpeg", sent.getType());
		assertEquals(Uri.parse("file:///sdcard/shot.jpg"), sent.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void lineMissingShowsToast() {
		ShareByLINEActivity.shareText(host, "Join me");
		assertEquals("請安裝Line", ShadowToast.getTextOfLatestToast());
		// Without LINE only the toast appears, and no Activity is started.
		assertNull(shadowOf(host).getNextStartedActivity());
	}

	/** Local time 10 o'clock, the conf's clock at hhmm, then the connectivity broadcast. */
	private ScheduledAlarm connectAt(String hhmm) {
		int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// The offset is chosen so that local time is 10 o'clock whatever the UTC hour. At UTC 3 it
		// is (43 % 24 - 12) = +7 hours, giving 10. At UTC 20 it is (26 % 24 - 12) = -10, giving
		// 10. The offsets stay within -12..+11.
		TimeZone.setDefault(new SimpleTimeZone(((46 - utcHour) % 24 - 12) * 3600000, "Test10"));
		server.clockTime = hhmm;
		// The runtime conf is fetched and parsed before the broadcast, because the alarm the
		// receiver sets follows the clock time from that conf.
		UserManager manager = new UserManager(context(), null);
		manager.parseCof(manager.getSdkRuntimeConf());
		new OtopGameReceiver().onReceive(context(), new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Robolectric gives null when no alarm was scheduled, which
		// connectivityPastClockSetsNoAlarm asserts.
		return shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
	}

	@After
	public void restoreTimeZone() {
		TimeZone.setDefault(zone);
	}

	@Test
	public void connectivitySetsAlarmAtLaterClock() {
		ScheduledAlarm alarm = connectAt("14:30");
		Calendar at = Calendar.getInstance();
		int today = at.get(Calendar.DAY_OF_YEAR);
		at.setTimeInMillis(alarm.getTriggerAtMs());
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		// At 10 o'clock local, 14:30 is later the same day, so the alarm falls on today's day of
		// year at 14:30.
		assertEquals(Arrays.asList(today, 14, 30), Arrays.asList(at.get(Calendar.DAY_OF_YEAR), at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)));
		// The alarm's PendingIntent starts OtopGameService and carries the Notices with the clock
		// time.
		Intent intent = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(OtopGameService.class.getName(), intent.getComponent().getClassName());
		assertEquals("14:30", ((Notices) intent.getSerializableExtra("notices")).time);
	}

	@Test
	public void connectivityPastClockSetsNoAlarm() {
		// 08:00 has already passed at 10 o'clock local, so no alarm is set.
		assertNull(connectAt("08:00"));
	}

	@Test
	public void serviceFetchesClockAndPostsNotice() {
		ComponentName launcher = new ComponentName(context(), Activity.class);
		shadowOf(context().getPackageManager()).addActivityIfNotPresent(launcher);
		IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
		main.addCategory(Intent.CATEGORY_LAUNCHER);
		// A launcher activity is registered so that the notification's content intent can resolve
		// to it, as checked at the end.
		shadowOf(context().getPackageManager()).addIntentFilterForActivity(launcher, main);
		// The service is started with the same Intent that the alarm would deliver.
		Intent start = shadowOf(connectAt("14:30").operation).getSavedIntent();
		final ServiceController<OtopGameService> service = Robolectric.buildService(OtopGameService.class, start);
		service.create().startCommand(0, 1);
		// The service finishes off the test thread; the test waits until it stops itself before
		// checking the request and the notice.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(service.get()).isStoppedBySelf();
			}
		});
		// The clock request sends the game id "7725demo".
		assertEquals("7725demo", server.received("clock_url").get(0).get("game"));
		NotificationManager nm = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notice = shadowOf(nm).getNotification(1);
		assertEquals("Daily gift", notice.tickerText);
		assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, notice.defaults);
		assertEquals(Notification.FLAG_AUTO_CANCEL, notice.flags & Notification.FLAG_AUTO_CANCEL);
		View view = notice.contentView.apply(context(), null);
		assertEquals("Your daily gift is waiting in 7725demo",
				((TextView) view.findViewById(RHelper.getIdResIDByName(context(), "com_7725_msg"))).getText().toString());
		assertEquals("下午: 14:30",
				((TextView) view.findViewById(RHelper.getIdResIDByName(context(), "com_7725_time"))).getText().toString());
		assertEquals(Activity.class.getName(), shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void serviceIgnoresOtherAction() throws InterruptedException {
		// An Intent with any other action makes no clock request and posts no notification. A
		// fixed sleep gives stray background work time to show up, since an absence cannot be
		// waited for.
		Robolectric.buildService(OtopGameService.class, new Intent("other")).create().startCommand(0, 1);
		Thread.sleep(300);
		assertTrue(server.received("clock_url").isEmpty());
		assertEquals(0, shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).size());
	}
}
