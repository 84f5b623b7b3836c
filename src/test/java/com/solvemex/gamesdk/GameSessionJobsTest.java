/*
 * Robolectric tests of the SDK's session jobs, run against the PlatformServer replacement:
 * choosing server and role, the heartbeat and how it resends kept orders and network errors, the
 * exit screen and the auto-login check. Each test signs in through SdkTestCase, calls static SDK
 * methods from the host Activity, then polls with waitFor until the server has recorded the
 * expected requests. Requests come back as maps of form fields listed under each URL's config key,
 * and heartbeats are judged by the status field of the most recent one. Any test that stops the
 * server starts a new one in a finally block, because the server field is shared by every test.
 */
package com.solvemex.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;

import com.facebook.Session;
import com.solvemex.gamesdk.db.DBManager_NetworkError;
import com.solvemex.gamesdk.entity.Order;
import com.solvemex.gamesdk.entity.User;
import com.solvemex.gamesdk.floats.FloatManager;
import com.solvemex.gamesdk.floats.FloatView;
import com.solvemex.gamesdk.manager.BillingManager;
import com.solvemex.gamesdk.manager.DBManager3;
import com.solvemex.gamesdk.manager.HeartManager;
import com.solvemex.gamesdk.manager.OtherManager;
import com.solvemex.gamesdk.manager.UserManager;
import com.solvemex.gamesdk.server.PlatformServer;
import com.solvemex.gamesdk.util.RHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class GameSessionJobsTest extends SdkTestCase {

	/**
	 * Config key under which the server records heartbeat reports; most checks read only the
	 * latest one.
	 */
	private static final String HEART = "heartbeatReporting_url";

	/** Server s1 and role r9 "Hero" as the game sets them, once their alive heartbeat is in. */
	private void setServerAndRole() {
		// Each post is awaited before the next call, so both request lists hold exactly one entry
		// before the heartbeat wait starts.
		UserManager.setServer(host, "s1");
		awaitRequests("setServer_url", 1);
		UserManager.setRole(host, "r9", "Hero");
		awaitRequests("setRole_url", 1);
		// The wait only passes once a heartbeat carries roleid r9, so a beat sent before the role
		// was set does not satisfy it.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "r9".equals(last(server.received(HEART)).get("roleid"));
			}
		});
		// Half a second more passes, so that threads still running can finish before the caller
		// counts requests.
		settle();
	}

	/** Lets threads that were (wrongly) started finish before asserting that nothing was sent. */
	private static void settle() {
		// The condition never looks at the SDK and turns true only after 500 ms, so waitFor idles
		// the main looper that long and, being well under its 10 s limit, never fails here.
		waitFor(new Callable<Boolean>() {
			final long end = System.currentTimeMillis() + 500;

			public Boolean call() {
				return System.currentTimeMillis() > end;
			}
		});
	}

	/**
	 * Returns an empty map when nothing was received, so callers can compare get results with
	 * equals without an index check; for example "logout".equals on a missing status is false and
	 * the wait keeps polling.
	 */
	private static Map<String, String> last(List<Map<String, String>> requests) {
		return requests.isEmpty() ? new HashMap<String, String>() : requests.get(requests.size() - 1);
	}

	@Test
	public void serverAndRoleReachServerAndOutliveTheCachedUser() {
		User user = signIn();
		setServerAndRole();
		Map<String, String> server1 = server.received("setServer_url").get(0);
		assertEquals("s1", server1.get("serverid"));
		assertEquals(user.getUsername(), server1.get("username"));
		Map<String, String> role = server.received("setRole_url").get(0);
		assertEquals("r9", role.get("roleid"));
		assertEquals("Hero", role.get("rolename"));
		// The latest heartbeat is read because the timer may already have sent more than one.
		Map<String, String> alive = last(server.received(HEART));
		assertEquals("alive", alive.get("status"));
		assertEquals("s1", alive.get("server"));
		assertEquals("Hero", alive.get("role"));
		assertEquals("s1", UserDeclare.getUser(host).getServerid());
		// Clearing the cached user makes getUser rebuild it from what was saved, which shows that
		// the server id, role id and role name were stored and not only set on the object in
		// memory.
		UserDeclare.setUser(null);
		User reread = UserDeclare.getUser(host);
		assertEquals("s1", reread.getServerid());
		assertEquals("r9", reread.getRoleid());
		assertEquals("Hero", reread.getRolename());
	}

	@Test
	public void serverAndRoleNeedSignInAndNetwork() {
		// Without a signed-in user neither call may post anything; settle gives any thread that
		// was started time to reach the server before the lists are checked.
		UserManager.setServer(host, "s1");
		UserManager.setRole(host, "r9", "Hero");
		settle();
		assertTrue(server.received("setServer_url").isEmpty());
		assertTrue(server.received("setRole_url").isEmpty());

		signIn();
		// A null active network makes the SDK see no connection, and the no-network toast is then
		// already showing when each call returns, so it is read without waiting.
		shadowOf((ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		String noNet = host.getString(RHelper.getStringResIDByName(host, "p7725_sdk_text_no_net"));
		UserManager.setServer(host, "s1");
		assertEquals(noNet, ShadowToast.getTextOfLatestToast());
		// Reset so that the next assertion proves setRole shows its own toast and is not reading
		// the one from setServer.
		ShadowToast.reset();
		UserManager.setRole(host, "r9", "Hero");
		assertEquals(noNet, ShadowToast.getTextOfLatestToast());
		settle();
		assertTrue(server.received("setServer_url").isEmpty());
		assertTrue(server.received("setRole_url").isEmpty());
	}

	/** How many of the order and network error databases hold rows. */
	private int kept() {
		// Gives 0, 1 or 2, one for each database whose query returns non-null; 2 therefore means
		// that an order row and a network error row are both stored.
		DBManager3 orders = new DBManager3(host);
		DBManager_NetworkError errors = new DBManager_NetworkError(host);
		int n = (orders.queryOrders() != null ? 1 : 0) + (errors.queryNetworkErrors() != null ? 1 : 0);
		orders.closeDB();
		errors.closeDB();
		return n;
	}

	@Test
	public void heartbeatResendsKeptOrdersAndNetworkErrors() throws Exception {
		User user = signIn();
		HeartManager heart = HeartManager.getHeartManager(host);
		// The first beat after startHeartbeat has status login and the signed-in username.
		heart.startHeartbeat();
		Map<String, String> login = awaitRequests(HEART, 1).get(0);
		assertEquals("login", login.get("status"));
		assertEquals(user.getUsername(), login.get("username"));
		setServerAndRole();

		final Order order = new Order(host);
		// saveData fills the order from the comma-separated key:value string; oid T1 is what the
		// resent billing request is later checked against.
		new BillingManager().saveData("oid:T1,timestamp:1,username:" + user.getUsername()
				+ ",role:Hero,game:7725demo,server:s1,currency:TWD,amount:30,gold:100", order);
		order.setSku("gold_100");
		// With the server stopped, submitOrder cannot deliver, so the order and a network error
		// are kept locally; the wait until kept() is 2 proves both rows were written.
		server.stop();
		try {
			DepositsActivity.submitOrder(host, order, "0", null);
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return kept() == 2;
				}
			});
		} finally {
			server = PlatformServer.start();
		}

		// An alive beat, with server and role set, resends the kept order to billing_url and the
		// kept error to networkerror_url, after which both rows go and kept() drops to 0.
		heart.sendMessage("alive", host);
		assertEquals("T1", new JSONObject(awaitRequests("billing_url", 1).get(0).get("order_data")).get("oid"));
		assertEquals("billingOrderComfirm", awaitRequests("networkerror_url", 1).get(0).get("action"));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return kept() == 0;
			}
		});
		assertEquals("alive", last(server.received(HEART)).get("status"));

		// Stopping the heartbeat sends a final beat with status logout.
		heart.stopHeartbeat(host);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "logout".equals(last(server.received(HEART)).get("status"));
			}
		});
	}

	@Test
	public void aliveWithoutRoleSendsNothing() {
		// A server is set but no role, and the alive beat that follows must post nothing.
		signIn();
		UserManager.setServer(host, "s1");
		awaitRequests("setServer_url", 1);
		HeartManager.getHeartManager(host).sendMessage("alive", host);
		settle();
		assertTrue(server.received(HEART).isEmpty());
	}

	/**
	 * An array, so that the anonymous exit listener can set it; openExit replaces it for every
	 * screen.
	 */
	private boolean[] exited;

	private ExitActivity openExit() {
		exited = new boolean[1];
		ExitActivity.exit(host, new IExitEventsListener() {
			public void onExitEventDispatch() {
				exited[0] = true;
			}
		});
		return nextScreen(ExitActivity.class);
	}

	private static View view(ExitActivity screen, String id) {
		return screen.findViewById(RHelper.getIdResIDByName(screen, id));
	}

	/**
	 * Counts the FloatView windows, showing whether the floating button is on screen.
	 */
	private int floatViews() {
		int n = 0;
		ShadowWindowManagerImpl wm = Shadow.extract(context().getSystemService(Context.WINDOW_SERVICE));
		for (View v : wm.getViews()) {
			n += v instanceof FloatView ? 1 : 0;
		}
		return n;
	}

	@Test
	public void exitShowsPromoAndSignsOut() {
		signIn();
		setServerAndRole();
		// The session is opened so that the exit button can be seen to close it.
		Session session = Session.openActiveSession(host, true, null);
		// init adds one FloatView, the baseline that the exit must bring down to 0.
		FloatManager.init(host, -1);
		assertEquals(1, floatViews());

		final ExitActivity screen = openExit();
		// The promo image arrives in the background, and the click is only made once its drawable
		// is set.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) view(screen, "iv_content")).getDrawable() != null;
			}
		});
		// The promo link is a store link: only a store app (no browser) takes it
		ComponentName store = new ComponentName("com.example.store", "Store");
		IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
		market.addCategory(Intent.CATEGORY_DEFAULT);
		market.addCategory(Intent.CATEGORY_BROWSABLE);
		market.addDataScheme("market");
		shadowOf(host.getPackageManager()).addActivityIfNotPresent(store);
		shadowOf(host.getPackageManager()).addIntentFilterForActivity(store, market);
		// With activity checking on, a started intent must resolve to a registered activity, so
		// the promo intent is only recorded if the market filter above matches it.
		shadowOf(host.getApplication()).checkActivities(true);
		view(screen, "iv_content").performClick();
		Intent promo = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, promo.getAction());
		assertEquals(server.pushLink, promo.getDataString());

		// Exit finishes the screen, calls the listener, closes the session, signs out, removes the
		// floating views and ends with a logout beat.
		view(screen, "btn_exit").performClick();
		assertTrue(screen.isFinishing());
		assertTrue(exited[0]);
		assertTrue(session.isClosed());
		assertFalse(UserDeclare.isLogin(host));
		assertEquals(0, floatViews());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "logout".equals(last(server.received(HEART)).get("status"));
			}
		});
	}

	@Test
	public void exitCloseButtonOnlyCloses() {
		signIn();
		ExitActivity screen = openExit();
		// Cancel only finishes the screen: the listener is not called and the user stays signed
		// in.
		view(screen, "btn_cancel").performClick();
		assertTrue(screen.isFinishing());
		assertFalse(exited[0]);
		assertTrue(UserDeclare.isLogin(host));
	}

	@Test
	public void autoLoginCheckFollowsTheSavedToken() {
		// With no one signed in the check answers -777; after sign-in it answers 7725 and posts to
		// login_auto_url with the username.
		assertEquals(-777, new OtherManager().LoginGame(host));
		User user = signIn();
		assertEquals(7725, new OtherManager().LoginGame(host));
		assertEquals(user.getUsername(), server.received("login_auto_url").get(0).get("username"));
		// A second login with the password is enough to make the check answer -777 again.
		assertNotNull(new UserManager(host, null).login(user.getUsername(), user.getPassword()));
		assertEquals(-777, new OtherManager().LoginGame(host));
	}

	@Test
	public void autoLoginCheckOfflineAnswersMinus777() {
		signIn();
		shadowOf((ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// With no network the check answers -777 even though a user is signed in.
		assertEquals(-777, new OtherManager().LoginGame(host));
	}
}
