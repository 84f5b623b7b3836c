/*
 * Robolectric tests of the SDK's ad and install tracking. They cover the floating ad icon's timed
 * rotation and taps, the fullscreen ad pager with its close and not-today options, install
 * referrer reporting, and the third-party plug-ins' start-up and lifecycle forwarding. Each test
 * drives the SDK's managers against the inherited test server. It then checks three things: the
 * requests that server received, the intents the host activity started, and the lines written to
 * Robolectric's log. Static singletons are cleared before every test so each init starts from
 * nothing, and the main looper is idled or stepped by hand to run posted work and timers.
 */
package com.solvemex.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.solvemex.gamesdk.entity.FloatAd;
import com.solvemex.gamesdk.floatads.FloatAdsManager;
import com.solvemex.gamesdk.floatads.FloatAdsView;
import com.solvemex.gamesdk.fullscreenads.FullscreenAdsActivity;
import com.solvemex.gamesdk.fullscreenads.FullscreenAdsManager;
import com.solvemex.gamesdk.thirdPartySDK.*;
import com.solvemex.gamesdk.util.RHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public class AdsTrackingJobsTest extends SdkTestCase {

	/**
	 * Text that stands for the host activity in the plug-ins' expected log lines.
	 */
	private static final String ACT = "android.app.Activity";

	@Before
	public void forgetAds() throws Exception {
		// The ad managers are static singletons, so without this reset a manager built by an
		// earlier test would be reused and its timers and ad lists would leak into the next test.
		forget(FloatAdsManager.class, FullscreenAdsManager.class);
	}

	@Test
	public void floatAdRotatesWithServerTimingAndTapOpensEachLink() {
		server.floatAdInterval = 1;
		server.floatAdMaintain = 1;
		FloatAdsManager.init(host, 0, 100);
		final View icon = floatIcon();
		assertEquals(View.VISIBLE, icon.getVisibility());
		// The window layout's y must equal the third argument given to init above.
		assertEquals(100, ((WindowManager.LayoutParams) icon.getLayoutParams()).y);
		// Waits until the float ad list has been requested once, so the rotation below works on
		// fetched ads.
		awaitRequests("floatads_url", 1);
		// Expected in rotation order: each loop waits for the icon to hide and reappear with the
		// next ad, then taps it.
		String[] links = { "http://127.0.0.1:8725/fb_site", "market://details?id=com.solvemex.demo.puzzlegarden",
				"market://details?id=com.solvemex.demo.kingdomsaga" };
		for (String link : links) {
			waitVisibility(icon, View.GONE);
			waitVisibility(icon, View.VISIBLE);
			// A down and an up at the same point and time make one tap on the icon.
			icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
			icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
			// The tap must have started an ACTION_VIEW intent for the ad currently shown;
			// Robolectric only records it, so the test reads it back here.
			Intent opened = shadowOf(host).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, opened.getAction());
			assertEquals(link, opened.getDataString());
		}
		// One click log per tap: float ads report type "0", and ids follow the rotation, so i = 0
		// gives 101 and i = 2 gives 103.
		List<Map<String, String>> clicks = awaitRequests("adclick_url", 3);
		for (int i = 0; i < 3; i++) {
			assertEquals("0", clicks.get(i).get("type"));
			assertEquals(String.valueOf(101 + i), clicks.get(i).get("id"));
		}
	}

	@Test
	public void floatAdKeepsRotatingAcrossTheIntClockWrap() {
		// The test sets the clock so the wrap falls during the first interval; the icon must still
		// hide and show afterwards.
		SystemClock.setCurrentTimeMillis(Integer.MAX_VALUE - 500L); // an int of milliseconds wraps in 0.5 s
		server.floatAdInterval = 1;
		server.floatAdMaintain = 1;
		FloatAdsManager.init(host, 0, 100);
		// Waits for the FloatAds log to show the timer has started before looking for the icon.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return logs("FloatAds").contains("startTimer");
			}
		});
		View icon = floatIcon();
		waitVisibility(icon, View.GONE);
		waitVisibility(icon, View.VISIBLE);
	}

	@Test
	public void floatAdTapWithNoAppForTheLinkIsStillLogged() {
		// With this set, Robolectric fails a start when no activity resolves the intent, so the
		// test checks that the click is still reported when opening the link fails.
		shadowOf(host.getApplication()).checkActivities(true);
		server.floatAdInterval = 1;
		server.floatAdMaintain = 1;
		FloatAdsManager.init(host, 0, 100);
		View icon = floatIcon();
		waitVisibility(icon, View.GONE);
		waitVisibility(icon, View.VISIBLE);
		icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		assertEquals("101", awaitRequests("adclick_url", 1).get(0).get("id"));
	}

	@Test
	public void fullscreenAdsPageEachAdAndCloseLogsTheShownAd() {
		FullscreenAdsActivity ads = openFullscreenAds();
		// The pager should hold one page per fetched ad (3), and the view group one child per ad.
		ViewPager pager = (ViewPager) ads.findViewById(RHelper.getIdResIDByName(ads, "adv_pager"));
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(3, ((ViewGroup) ads.findViewById(RHelper.getIdResIDByName(ads, "viewGroup"))).getChildCount());
		// Jumps to the second page without animation; idling lets the pager lay out the change
		// before its child is read.
		pager.setCurrentItem(1, false);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The button on page 1 closes the screen, and the click logged must be the ad on that page
		// (202) with the fullscreen type "1".
		findButton(pager.getChildAt(1)).performClick();
		assertTrue(ads.isFinishing());
		Map<String, String> click = awaitRequests("adclick_url", 1).get(0);
		assertEquals("1", click.get("type"));
		assertEquals("202", click.get("id"));
	}

	@Test
	public void fullscreenAdClickWithNoAppForTheLinkIsStillLogged() {
		shadowOf(host.getApplication()).checkActivities(true);
		ViewPager pager = (ViewPager) openFullscreenAds().findViewById(RHelper.getIdResIDByName(host, "adv_pager"));
		((ViewGroup) pager.getChildAt(0)).getChildAt(0).performClick();
		assertEquals("201", awaitRequests("adclick_url", 1).get(0).get("id"));
	}

	@Test
	public void fullscreenAdWiderThanThePortraitScreenFitsItsWidth() {
		// One empty ad is enough to build the screen without the server.
		Intent intent = new Intent(host, FullscreenAdsActivity.class).putExtra(FullscreenAdsManager.FULL_SCREEN_ADS_LIST_KEY,
				new ArrayList<FloatAd>(Arrays.asList(new FloatAd())));
		FullscreenAdsActivity ads = Robolectric.buildActivity(FullscreenAdsActivity.class, intent).setup().get();
		ViewPager pager = (ViewPager) ads.findViewById(RHelper.getIdResIDByName(ads, "adv_pager"));
		((ImageView) ((ViewGroup) pager.getChildAt(0)).getChildAt(0)).setImageBitmap(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888));
		ViewGroup.LayoutParams frame = ads.findViewById(RHelper.getIdResIDByName(ads, "fullscreen_advs_view")).getLayoutParams();
		// A 400×200 bitmap is wider than the 320 px screen, so the frame takes the full 320 px
		// width and keeps the 2:1 ratio: 200 × 320 / 400 = 160.
		assertEquals(Arrays.asList(320, 160), Arrays.asList(frame.width, frame.height));
	}

	@Test
	public void notTodayClosesAndLaterShowsNothing() {
		FullscreenAdsActivity ads = openFullscreenAds();
		((CheckBox) ads.findViewById(RHelper.getIdResIDByName(ads, "chck_not_show_today"))).setChecked(true);
		assertTrue(ads.isFinishing());
		// After not-today, a new show must start no activity, even once posted work has run.
		FullscreenAdsManager.instance().show(host);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(shadowOf(host).getNextStartedActivity());
	}

	@Test
	public void showBeforeTheAdsArriveOpensThemOnceOnArrival() throws InterruptedException {
		synchronized (server) { // the server answers no request while this is held
			FullscreenAdsManager.init(host);
			FullscreenAdsManager.instance().show(host);
			assertNull(shadowOf(host).getNextStartedActivity());
		}
		// Once the server answers, the ads' arrival must open the screen by itself, carrying all
		// three ads.
		assertEquals(3, adsOf(awaitStartedActivity()).size());
		FullscreenAdsManager.init(host); // the game's next start, with no show
		// The second init fetches the ads again; the pause gives any stray start time to happen
		// before the check that nothing opened.
		awaitRequests("fullscreenads_url", 2);
		Thread.sleep(300);
		assertNull(shadowOf(host).getNextStartedActivity());
	}

	@Test
	public void installReferrerIsSentToAdsUrl() {
		sendInstall("utm_source=kingdom&utm_campaign=spring");
		// The referrer goes to the server URL-encoded: "=" becomes %3D and "&" becomes %26.
		assertEquals("utm_source%3Dkingdom%26utm_campaign%3Dspring", awaitRequests("ads_url", 1).get(0).get("proof"));
		assertEquals(Arrays.asList("Referrer is null."), logs("TrackingReceiver"));
	}

	@Test
	public void installWithoutReferrerSendsOthersDefault() {
		sendInstall(null);
		// With no referrer extra, a default source of "others" is reported in its place.
		assertEquals("utm_source%3Dothers%26utm_campaign", awaitRequests("ads_url", 1).get(0).get("proof"));
	}

	@Test
	public void airPushGuidWithoutNetworkIsOnlyLogged() {
		// Clearing the active network makes the receiver log that no connection is available
		// instead of doing its network step.
		shadowOf((ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		sendInstall("guid=abc123&src=game");
		assertEquals(Arrays.asList("Values: [guid=abc123, sdkVersion=1.1]", "Internet connection not available"),
				logs("TrackingReceiver"));
		// The referrer is still reported to the ads URL even with no active network.
		assertEquals("guid%3Dabc123%26src%3Dgame", awaitRequests("ads_url", 1).get(0).get("proof"));
	}

	@Test
	public void pluginsStartOnceAndFollowTheGame() throws Exception {
		// Clears each plug-in singleton and the container's plug-in list so initThirdPartyPlugins
		// builds them anew.
		forget(ThirdPartySDKPluginsContainer.class, AirPushSDK.class, KuADCPASDK.class, ChartboostSDK.class,
				AppmaSDK.class, AppsFlyerSDK.class, JpushSDK.class);
		ShadowLog.clear();
		// Called twice on purpose: each plug-in must log its init exactly once.
		P7725SDK.initThirdPartyPlugins(host);
		P7725SDK.initThirdPartyPlugins(host);
		assertEquals(Arrays.asList("openReturn(" + ACT + ", local-kuadcpa-appid, local-kuadcpa-appkey)"), logs("Adbert"));
		assertEquals(Arrays.asList("AppmaInstall(" + ACT + ", local-appma-appid)"), logs("Appma"));
		assertEquals(Arrays.asList("init(" + ACT + ")"), logs("JPush"));
		// Each lifecycle call must reach Chartboost in order, after its start-up lines.
		P7725SDK.onCreate(host);
		P7725SDK.onStart(host);
		P7725SDK.onResume(host);
		P7725SDK.onPause(host);
		P7725SDK.onStop(host);
		P7725SDK.onDestroy(host);
		P7725SDK.onBackPressed(host);
		assertEquals(Arrays.asList("startWithAppId(" + ACT + ", local-chartboost-appid, local-chartboost-signature)",
				"setLoggingLevel(ALL)", "onCreate(" + ACT + ")", "onStart(" + ACT + ")", "onResume(" + ACT + ")",
				"onPause(" + ACT + ")", "onStop(" + ACT + ")", "onDestroy(" + ACT + ")", "onBackPressed()"),
				logs("Chartboost"));
		// A purchase is forwarded to AppsFlyer as a currency setting followed by a purchase event.
		P7725SDK.onPurchase(host, "USD", "0.99");
		assertEquals(Arrays.asList("setAppsFlyerKey(local-appsflyer-devkey)", "sendTracking(" + ACT + ")",
				"setCurrencyCode(USD)", "sendTrackingWithEvent(" + ACT + ", purchase, 0.99) currency=USD"),
				logs("AppsFlyer"));
	}

	/**
	 * Finds the float ad icon among the views Robolectric's window manager holds; fails the test
	 * if none was added.
	 */
	private View floatIcon() {
		WindowManager wm = (WindowManager) host.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			if (v instanceof FloatAdsView) {
				return v;
			}
		}
		throw new AssertionError("no float ad icon");
	}

	/** Moves Robolectric's clock, which the float ads' timer reads, a second on at each look. */
	private static void waitVisibility(final View v, final int visibility) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
				return v.getVisibility() == visibility;
			}
		});
	}

	/**
	 * show only records the start intent in Robolectric, so the screen is built here from that
	 * intent and taken through its setup.
	 */
	private FullscreenAdsActivity openFullscreenAds() {
		FullscreenAdsManager.init(host);
		FullscreenAdsManager.instance().show(host);
		return Robolectric.buildActivity(FullscreenAdsActivity.class, awaitStartedActivity()).setup().get();
	}

	/**
	 * A one-slot array lets the callable store the intent it finds; getNextStartedActivity
	 * consumes the intent, so the result must be kept at the moment it is read.
	 */
	private Intent awaitStartedActivity() {
		final Intent[] started = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return (started[0] = shadowOf(host).getNextStartedActivity()) != null;
			}
		});
		// The started screen must be the fullscreen ad activity.
		assertEquals(FullscreenAdsActivity.class.getName(), started[0].getComponent().getClassName());
		return started[0];
	}

	/**
	 * The ad list that the started intent carries as a serializable extra.
	 */
	private static List<?> adsOf(Intent intent) {
		return (List<?>) intent.getSerializableExtra(FullscreenAdsManager.FULL_SCREEN_ADS_LIST_KEY);
	}

	/**
	 * Depth-first search for the first Button under v; returns null if there is none, and the loop
	 * stops at once when v is not a ViewGroup.
	 */
	private static Button findButton(View v) {
		if (v instanceof Button) {
			return (Button) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			Button b = findButton(((ViewGroup) v).getChildAt(i));
			if (b != null) {
				return b;
			}
		}
		return null;
	}

	/**
	 * Sends the store's install-referrer broadcast; the extra is left out for null so the receiver
	 * sees no referrer at all.
	 */
	private void sendInstall(String referrer) {
		Intent install = new Intent("com.android.vending.INSTALL_REFERRER");
		if (referrer != null) {
			install.putExtra("referrer", referrer);
		}
		host.sendBroadcast(install);
		// Runs the receiver, which Robolectric delivers on the main looper.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/**
	 * Messages logged under the tag, in the order they were written.
	 */
	private static List<String> logs(String tag) {
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			lines.add(item.msg);
		}
		return lines;
	}

	/** Forgets the SDK's static singletons (and the plug-in list) that no SDK call clears. */
	private static void forget(Class<?>... types) throws Exception {
		for (Class<?> c : types) {
			for (Field f : c.getDeclaredFields()) {
				// Only static fields typed as the class itself (the singleton) or as List are
				// touched: the singleton is set to null, and the list is emptied in place so the
				// same list object stays referenced.
				if (Modifier.isStatic(f.getModifiers()) && (f.getType() == c || f.getType() == List.class)) {
					f.setAccessible(true);
					if (f.getType() == c) {
						f.set(null, null);
					} else {
						((List<?>) f.get(null)).clear();
					}
				}
			}
		}
	}
}
