package com.solvemex.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;

import com.solvemex.gamesdk.entity.User;
import com.solvemex.gamesdk.util.RHelper;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class AccountJobsTest extends SdkTestCase {

	private final List<Intent> results = new ArrayList<Intent>();

	private final ITopSDKEventsListener listener = new ITopSDKEventsListener() {
		public void onEventDispatch(int event, Intent data) {
			assertEquals(100, event);
			results.add(data);
		}
	};

	private LoginProActivity openLoginPro() {
		LoginProActivity.login(100, listener, host);
		return nextScreen(LoginProActivity.class);
	}

	private void click(LoginProActivity screen, String id) {
		((Button) screen.findViewById(RHelper.getIdResIDByName(screen, id))).performClick();
	}

	@Test
	public void quickLoginRegistersAndSignsIn() {
		final LoginProActivity screen = openLoginPro();
		((CheckBox) screen.findViewById(RHelper.getIdResIDByName(screen, "chck_clause"))).setChecked(true);
		click(screen, "btn_to_quick_login");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !results.isEmpty();
			}
		});
		User user = (User) results.get(0).getSerializableExtra("user");
		assertNotNull(user);
		assertTrue(screen.isFinishing());
		assertEquals(1, server.received("register_quick_url").size());
		assertEquals("login", awaitRequests("heartbeatReporting_url", 1).get(0).get("status"));
	}
}
