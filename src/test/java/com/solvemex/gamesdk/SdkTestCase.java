package com.solvemex.gamesdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.solvemex.gamesdk.server.PlatformServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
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
		if (server == null) {
			server = PlatformServer.start();
		}
	}

	@Before
	public void setUpHost() {
		server.reset();
		UserDeclare.clearUser(context());
		host = Robolectric.buildActivity(Activity.class).setup().get();
		P7725SDK.initThirdPartyPlugins(host);
	}

	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper while the SDK's threads work, until the condition holds (10 s at most). */
	protected static void waitFor(Callable<Boolean> condition) {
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
				return server.received(key).size() >= n;
			}
		});
		return server.received(key);
	}

	/** Builds the screen that the host started last, as Android would. */
	protected <T extends Activity> T nextScreen(Class<T> type) {
		Intent intent = shadowOf(host).getNextStartedActivity();
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
