/*
 * Sets up every job test: one PlatformServer is kept for the run, and before each test the
 * heartbeat singleton and floating views are dropped, the server log and saved user are cleared,
 * and a new host Activity is built. Helpers sign a user in the way the login screens keep a
 * result, poll conditions with waitFor while idling the main looper, and build the screen the host
 * started. Tests normally sign in first, then call the SDK and await the server's requests.
 */
package com.solvemex.gamesdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.solvemex.gamesdk.entity.User;
import com.solvemex.gamesdk.floats.FloatManager;
import com.solvemex.gamesdk.manager.HeartManager;
import com.solvemex.gamesdk.manager.OtherManager;
import com.solvemex.gamesdk.manager.UserManager;
import com.solvemex.gamesdk.server.PlatformServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.Callable;

/**
 * Base of the job tests: the platform server replacement on 127.0.0.1:8725 for the whole run, a
 * fresh server state and a plain game Activity (the host that calls the SDK) for every test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {

	protected static PlatformServer server;

	/** The game's Activity, from which each job starts. */
	protected Activity host;

	@BeforeClass
	public static void startServer() throws Exception {
		// Started only while the field is null, so later test classes reuse the server already
		// running.
		if (server == null) {
			server = PlatformServer.start();
		}
	}

	@Before
	public void setUpHost() throws Exception {
		// The old heartbeat timer is cancelled first, so it cannot post a beat after server.reset
		// has cleared the log.
		dropHeartManager();
		FloatManager.onDestroy();
		server.reset();
		UserDeclare.clearUser(context());
		host = Robolectric.buildActivity(Activity.class).setup().get();
		P7725SDK.initThirdPartyPlugins(host);
	}

	/**
	 * HeartManager is a static singleton that keeps the first caller's context and its timer:
	 * cancel that timer and drop it, so that a test's heartbeat reads its own application.
	 */
	private static void dropHeartManager() throws Exception {
		Field single = HeartManager.class.getDeclaredField("heartManager");
		Field timer = HeartManager.class.getDeclaredField("timer");
		single.setAccessible(true);
		timer.setAccessible(true);
		Object old = single.get(null);
		// Cancelled only when there is an instance and it holds a timer.
		if (old != null && timer.get(old) != null) {
			((Timer) timer.get(old)).cancel();
		}
		single.set(null, null);
	}

	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** A quick account signed in, with the runtime conf that the login screens fetch. */
	protected User signIn() {
		UserManager um = new UserManager(host, null);
		// The runtime conf is parsed first, as the login screens do; quick login then creates the
		// account, and an ordinary login with its name and password gives the answer that is kept.
		um.parseCof(um.getSdkRuntimeConf());
		User quick = um.parseJSON(um.quickLogin());
		signIn(um.login(quick.getUsername(), quick.getPassword()));
		return quick;
	}

	/** Keeps a login answer as LoginActivity.loginResult does. */
	protected void signIn(JSONObject result) {
		UserManager um = new UserManager(host, null);
		String name = um.parseJSON(result).getUsername();
		um.saveDataToXML(result, name);
		OtherManager.rememberCurrentUserName(host, name);
		UserDeclare.setUser(um.parseJSON(result));
		UserDeclare.saveUserToSP(host, result);
	}

	/** Runs the main looper while the SDK's threads work, until the condition holds (10 s at most). */
	protected static void waitFor(Callable<Boolean> condition) {
		// Conditions are checked every 20 ms for up to 10 s; an exception from a condition is
		// rethrown as an AssertionError.
		long end = System.currentTimeMillis() + 10000;
		try {
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		fail("condition not reached in time");
	}

	/** Waits until the server has received n requests to the config key, and gives them. */
	protected static List<Map<String, String>> awaitRequests(final String key, final int n) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// At least n, so the wait also ends when more requests have arrived; the whole
				// list is returned.
				return server.received(key).size() >= n;
			}
		});
		return server.received(key);
	}

	/** Builds the screen that the host started last, as Android would. */
	protected <T extends Activity> T nextScreen(Class<T> type) {
		// Takes the host's next started intent and builds that screen with it, running the full
		// setup lifecycle.
		Intent intent = shadowOf(host).getNextStartedActivity();
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
