/*
 * Robolectric tests that drive the SDK's quick, Facebook, account, register, password and clause
 * screens end to end against a local PlatformServer and check both the screens and the requests
 * the server recorded. Each test opens a screen through its static entry point with the shared
 * listener, presses views found by resource name, and then waits for background work with waitFor,
 * awaitResults or awaitRequests. The listener stores each sign-in Intent in results, so the size
 * of results is the number of finished sign-ins in the test. The Facebook session is dropped after
 * every test so each one starts closed.
 */
package com.solvemex.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.facebook.Session;
import com.solvemex.gamesdk.entity.User;
import com.solvemex.gamesdk.manager.UserManager;
import com.solvemex.gamesdk.server.PlatformServer;
import com.solvemex.gamesdk.util.RHelper;
import com.solvemex.gamesdk.util.SDCardUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class AccountJobsTest extends SdkTestCase {

	/**
	 * Grows by one per sign-in event; tests wait on its size because sign-in finishes after the
	 * click returns.
	 */
	private final List<Intent> results = new ArrayList<Intent>();

	private final ITopSDKEventsListener listener = new ITopSDKEventsListener() {
		public void onEventDispatch(int event, Intent data) {
			// Every screen is opened with event code 100, so any other code reaching the listener
			// fails this assertion.
			assertEquals(100, event);
			results.add(data);
		}
	};

	@After
	public void dropFacebookSession() {
		// Without this, a session opened by one test would still be active when the next one
		// starts.
		Session.setActiveSession(null);
	}

	private LoginProActivity openLoginPro() {
		LoginProActivity.login(100, listener, host);
		return nextScreen(LoginProActivity.class);
	}

	private LoginActivity openLogin() {
		LoginActivity.login(100, listener, host);
		LoginActivity screen = nextScreen(LoginActivity.class);
		// Waits until the latest dialog is no longer showing, so the form is ready before the test
		// types into it.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return screen;
	}

	private static <T extends Activity> T started(Activity from, Class<T> type) {
		// Uses the exact Intent the other screen started, so its extras reach the new Activity,
		// and setup runs it through to resumed.
		return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	private static View view(Activity screen, String id) {
		return screen.findViewById(RHelper.getIdResIDByName(screen, id));
	}

	private static void click(Activity screen, String id) {
		view(screen, id).performClick();
	}

	private static void type(Activity screen, String id, String text) {
		((EditText) view(screen, id)).setText(text);
	}

	private static String text(Activity screen, String id) {
		return ((EditText) view(screen, id)).getText().toString();
	}

	/**
	 * Compares against the text resolved in the test context, so assertions follow the same locale
	 * as the screens.
	 */
	private static String str(String name) {
		return context().getString(RHelper.getStringResIDByName(context(), name));
	}

	private void tickClause(LoginProActivity screen) {
		((CheckBox) view(screen, "chck_clause")).setChecked(true);
	}

	private void awaitResults(final int n) {
		// n is a total for the whole test, not a count of new results from this call.
		waitFor(() -> results.size() >= n);
	}

	/** The text of the SDK's message dialog that the work started by the last click shows. */
	private static String nextDialogText() {
		// Remembering the dialog that was already there keeps an old MyDialog from satisfying the
		// wait; the new one must also be a MyDialog, so other dialogs are passed over.
		final Dialog before = ShadowDialog.getLatestDialog();
		waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof MyDialog);
		return ((MyDialog) ShadowDialog.getLatestDialog()).tv_mydialog_message.getText().toString();
	}

	private static String awaitToast() {
		// Any toast counts, including one shown earlier in the same test.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	private static void register(String name, String password, String email) {
		// Registers straight through UserManager instead of the screens, and fails the test unless
		// the reply's code is 2.
		assertEquals(2, new UserManager(context(), null).register(name, password, email).optInt("code"));
	}

	private void signIn(LoginActivity screen, String name, String password) {
		// Counting from the results already there lets this follow earlier sign-ins in the same
		// test.
		int before = results.size();
		type(screen, "et_login_input_username", name);
		type(screen, "et_login_input_pass", password);
		click(screen, "btn_login");
		awaitResults(before + 1);
	}

	private static void networkOff() {
		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network is the state the offline tests expect the SDK to report as no
		// connection.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	@Test
	public void quickLoginRegistersAndSignsIn() {
		final LoginProActivity screen = openLoginPro();
		((CheckBox) screen.findViewById(RHelper.getIdResIDByName(screen, "chck_clause"))).setChecked(true);
		click(screen, "btn_to_quick_login");
		// The register and login requests run after the click returns, so the test polls until a
		// result arrives.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !results.isEmpty();
			}
		});
		User user = (User) results.get(0).getSerializableExtra("user");
		assertNotNull(user);
		assertTrue(screen.isFinishing());
		assertEquals(1, server.received("register_quick_url").size());
		// The heartbeat can arrive after the sign-in is reported, so it is awaited rather than
		// read at once.
		assertEquals("login", awaitRequests("heartbeatReporting_url", 1).get(0).get("status"));
	}

	@Test
	public void secondQuickLoginSignsInTheSameAccount() {
		// The second round must reuse the stored quick account: one quick register in total, but
		// two logins with the same username.
		for (int i = 1; i <= 2; i++) {
			LoginProActivity screen = openLoginPro();
			tickClause(screen);
			click(screen, "btn_to_quick_login");
			// Waits for the running total, 1 after the first round and 2 after the second.
			awaitResults(i);
		}
		assertEquals(1, server.received("register_quick_url").size());
		List<Map<String, String>> logins = server.received("login_url");
		assertEquals(2, logins.size());
		assertEquals(logins.get(0).get("username"), logins.get(1).get("username"));
	}

	@Test
	public void loginButtonsWithoutClauseShowTheAgreeDialog() {
		LoginProActivity screen = openLoginPro();
		for (String button : new String[] { "btn_to_quick_login", "btn_to_fblogin", "btn_to_login" }) {
			// Resetting before each click makes the latest dialog the one this button showed.
			ShadowDialog.reset();
			click(screen, button);
			assertEquals(str("p7725_sdk_dlg_agree_clause"),
					((MyDialog) ShadowDialog.getLatestDialog()).tv_mydialog_message.getText().toString());
		}
		// Running the queued main-thread work first lets the checks below see anything a click
		// posted instead of doing at once.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(screen).getNextStartedActivity());
		// The screen is expected to have created a session; the check is that no click opened it.
		assertFalse(Session.getActiveSession().isOpened());
		assertTrue(server.received("register_quick_url").isEmpty());
	}

	@Test
	public void boundQuickAccountShowsHint() {
		LoginProActivity screen = openLoginPro();
		tickClause(screen);
		click(screen, "btn_to_quick_login");
		awaitResults(1);
		// Marks the saved quick account as bound, the state in which a quick login must be
		// refused.
		new UserManager(context(), null).saveQuickLoginData(null, true);
		screen = openLoginPro();
		tickClause(screen);
		click(screen, "btn_to_quick_login");
		// The toast is read right after the click with no wait, so the refusal has to happen
		// during the click itself.
		assertEquals(str("p7725_sdk_hint_quick_login_has_binding"), ShadowToast.getTextOfLatestToast());
		// Still one login in total: the refused attempt sent none.
		assertEquals(1, server.received("login_url").size());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void facebookLoginSignsInWithFacebookUser() {
		LoginProActivity screen = openLoginPro();
		tickClause(screen);
		click(screen, "btn_to_fblogin");
		awaitResults(1);
		User user = (User) results.get(0).getSerializableExtra("user");
		assertEquals("facebook", user.getChannel());
		assertEquals("Mei Lin", user.getNickname());
		// The openid request carries the Facebook user's id as openuid, and fbids must contain the
		// second id.
		Map<String, String> sent = server.received("openid_url").get(0);
		assertEquals("100000000000725", sent.get("openuid"));
		assertTrue(sent.get("fbids").contains("990000000000725"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void facebookLoginWithServerUnreachableShowsFailure() throws Exception {
		LoginProActivity screen = openLoginPro();
		tickClause(screen);
		// Waiting for the startup configuration request first keeps the server stop from cutting
		// that request off instead of the login.
		awaitRequests("getSdkRuntimeConf_url", 1);
		server.stop();
		try {
			click(screen, "btn_to_fblogin");
			assertEquals(str("p7725_sdk_hint_login_fail"), awaitToast());
		} finally {
			// The server is started again in finally, so the tests that follow have one even if
			// the assertion above fails.
			server = PlatformServer.start();
		}
		// After the failure both login buttons must be enabled again and no sign-in is reported.
		assertTrue(view(screen, "btn_to_fblogin").isEnabled());
		assertTrue(view(screen, "btn_to_login").isEnabled());
		assertTrue(results.isEmpty());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void accountButtonOpensLoginThatSignsIn() {
		register("kenji", "secret1", "kenji@example.com");
		LoginProActivity pro = openLoginPro();
		tickClause(pro);
		click(pro, "btn_to_login");
		// The launcher screen finishes as soon as it starts the account login screen.
		assertTrue(pro.isFinishing());
		LoginActivity screen = started(pro, LoginActivity.class);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// The name is typed with a capital letter but must be sent lowercased, as the check on the
		// next line requires.
		signIn(screen, "Kenji", "secret1");
		assertEquals("kenji", server.received("login_url").get(0).get("username"));
		assertTrue(screen.isFinishing());
		assertEquals("login", awaitRequests("heartbeatReporting_url", 1).get(0).get("status"));
	}

	@Test
	public void accountLoginRefusals() {
		register("kenji", "secret1", "kenji@example.com");
		LoginActivity screen = openLogin();
		// An empty username and then an empty password are both refused on the screen with a
		// toast, before any login request is sent.
		type(screen, "et_login_input_username", "");
		click(screen, "btn_login");
		assertEquals(str("p7725_sdk_text_no_username"), ShadowToast.getTextOfLatestToast());
		type(screen, "et_login_input_username", "kenji");
		click(screen, "btn_login");
		assertEquals(str("p7725_sdk_text_no_password"), ShadowToast.getTextOfLatestToast());
		assertTrue(server.received("login_url").isEmpty());
		type(screen, "et_login_input_pass", "wrong");
		click(screen, "btn_login");
		// A wrong password does reach the server, and the reply's own message is shown in the SDK
		// dialog.
		assertEquals("Wrong password", nextDialogText());
		assertTrue(results.isEmpty());
	}

	@Test
	public void accountLoginWithoutNetworkShowsNoNetToast() {
		register("kenji", "secret1", "kenji@example.com");
		LoginActivity screen = openLogin();
		// The network goes off only after the screen has opened, so it is the click's own check
		// that must notice it.
		networkOff();
		type(screen, "et_login_input_username", "kenji");
		type(screen, "et_login_input_pass", "secret1");
		click(screen, "btn_login");
		assertEquals(str("p7725_sdk_text_no_net"), awaitToast());
		assertTrue(server.received("login_url").isEmpty());
		assertTrue(results.isEmpty());
	}

	@Test
	public void savedAccountSignsInByToken() {
		register("kenji", "secret1", "kenji@example.com");
		// The first sign-in by password stores the account that the next screen shows.
		signIn(openLogin(), "kenji", "secret1");
		LoginActivity screen = openLogin();
		assertEquals("kenji", text(screen, "et_login_input_username"));
		// The stored password is shown as six asterisks rather than the real one.
		assertEquals("******", text(screen, "et_login_input_pass"));
		// With only one saved account the list button stays hidden.
		assertEquals(View.GONE, view(screen, "btn_login_showList").getVisibility());
		click(screen, "btn_login");
		awaitResults(2);
		// The second sign-in uses login_auto with the saved account, so there is still only one
		// password login.
		assertEquals(1, server.received("login_url").size());
		assertEquals("kenji", awaitRequests("login_auto_url", 1).get(0).get("username"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void savedAccountListGivesBackPickedName() {
		register("kenji", "secret1", "kenji@example.com");
		register("laura", "secret2", "laura@example.com");
		signIn(openLogin(), "kenji", "secret1");
		signIn(openLogin(), "laura", "secret2");
		LoginActivity screen = openLogin();
		// The latest signed-in account is the one filled in, and with two saved accounts the list
		// button shows.
		assertEquals("laura", text(screen, "et_login_input_username"));
		assertEquals(View.VISIBLE, view(screen, "btn_login_showList").getVisibility());
		click(screen, "btn_login_showList");
		ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
		UserListActivity list = Robolectric.buildActivity(UserListActivity.class, request.intent).setup().get();
		ListView names = (ListView) view(list, "lv_userlist");
		// The list's order is not fixed by this test, so it takes the first account's position as
		// 1 or else 2; item 0 is never one of the two names.
		int kenji = "kenji".equals(names.getItemAtPosition(1)) ? 1 : 2;
		shadowOf(names).performItemClick(kenji);
		assertTrue(list.isFinishing());
		// 200 is the result code the list screen must set for a pick.
		assertEquals(200, shadowOf(list).getResultCode());
		// Hands the list's result back to the login screen by hand, since built activities are not
		// linked to each other.
		shadowOf(screen).receiveResult(request.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		assertEquals("kenji", text(screen, "et_login_input_username"));
		assertEquals("******", text(screen, "et_login_input_pass"));
		click(screen, "btn_login");
		assertEquals("kenji", awaitRequests("login_auto_url", 1).get(0).get("username"));
		// 3 counts the two password sign-ins above plus this saved-account one.
		awaitResults(3);
	}

	@Test
	public void savedAccountComesBackFromSdCard() {
		// With external storage mounted, the SDK also writes saved accounts to the SD card.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		register("kenji", "secret1", "kenji@example.com");
		register("ken", "secret2", "ken@example.com");
		signIn(openLogin(), "kenji", "secret1");
		signIn(openLogin(), "ken", "secret2");
		// Clearing both preference files leaves the SD card as the only record of the two
		// accounts.
		context().getSharedPreferences("user", Context.MODE_PRIVATE).edit().clear().commit();
		context().getSharedPreferences("autoname", Context.MODE_PRIVATE).edit().clear().commit();
		LoginActivity screen = openLogin();
		// The first account saved, not the last one signed in, must come back, even though its
		// name starts with the other's.
		assertEquals("kenji", text(screen, "et_login_input_username"));
		assertEquals("******", text(screen, "et_login_input_pass"));
		assertEquals(View.VISIBLE, view(screen, "btn_login_showList").getVisibility());
		click(screen, "btn_login");
		// 3 again counts the two earlier sign-ins.
		awaitResults(3);
		assertEquals("kenji", server.received("login_auto_url").get(0).get("username"));
	}

	@Test
	public void sdCardKeepsEveryAccountSavedThroughOneReader() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		JSONObject reply = new JSONObject("{\"code\":1}");
		// One reader saves the first name and a second one the next two, and a third reads them
		// back, so names must last across instances and keep their save order.
		new SDCardUtil().saveDataBySDCard(reply, "amy");
		SDCardUtil sdCard = new SDCardUtil();
		sdCard.saveDataBySDCard(reply, "bob");
		sdCard.saveDataBySDCard(reply, "cara");
		assertEquals(Arrays.asList("amy", "bob", "cara"), new SDCardUtil().getAllName(context()));
	}

	/**
	 * Opens the register form from the login screen and submits it; the email comes from the name
	 * as typed, with its case kept.
	 */
	private void fillRegister(LoginActivity screen, String name, String password, String again) {
		click(screen, "btn_to_register");
		type(screen, "et_register_input_username", name);
		type(screen, "et_register_input_pass", password);
		type(screen, "et_register_input_passok", again);
		type(screen, "et_register_input_email", name + "@example.com");
		click(screen, "btn_register");
	}

	@Test
	public void registerCreatesAccountAndSignsInByToken() {
		LoginActivity screen = openLogin();
		fillRegister(screen, "Omar", "secret3", "secret3");
		assertEquals("Registered", nextDialogText());
		Map<String, String> sent = server.received("register_url").get(0);
		// The username is sent lowercased while the email keeps the capital letter it was typed
		// with.
		assertEquals("omar", sent.get("username"));
		assertEquals("Omar@example.com", sent.get("email"));
		((MyDialog) ShadowDialog.getLatestDialog()).btn_mydialog_ok.performClick();
		awaitResults(1);
		// The new account signs in through login_auto, not with its password.
		assertEquals("omar", server.received("login_auto_url").get(0).get("username"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void registerRefusals() {
		register("omar", "secret3", "omar@example.com");
		LoginActivity screen = openLogin();
		fillRegister(screen, "ana", "secret4", "secret5");
		// Mismatched passwords are refused on the screen with a toast.
		assertEquals(str("p7725_sdk_text_no_password2"), ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idle();
		// After idling, the only register request is the one from register above, so the refused
		// form sent nothing.
		assertEquals(1, server.received("register_url").size());
		// Going back to the login form lets fillRegister open the register form again.
		click(screen, "btn_register_back");
		fillRegister(screen, "omar", "secret4", "secret4");
		// The duplicate name reaches the server, and the reply's own message is shown.
		assertEquals("The username omar is already taken", nextDialogText());
		assertTrue(results.isEmpty());
	}

	private void findPassword(LoginActivity screen, String email) {
		// The username is always the same registered one; only the email differs between calls.
		click(screen, "tv_to_findpass");
		type(screen, "et_findpass_input_username", "kenji");
		type(screen, "et_findpass_input_email", email);
		click(screen, "btn_findpass_ok");
	}

	@Test
	public void findPasswordSendsMailOrShowsServerMessage() {
		register("kenji", "secret1", "kenji@example.com");
		LoginActivity screen = openLogin();
		findPassword(screen, "kenji@example.com");
		assertEquals(str("p7725_sdk_text_findpass_ok"), nextDialogText());
		// Back leaves the find form so the second call can open it again.
		click(screen, "btn_findpass_back");
		findPassword(screen, "other@example.com");
		assertEquals("The email is not the account's", nextDialogText());
		// Both attempts reach the server; the second message comes from its reply.
		assertEquals(2, server.received("forget_password_url").size());
	}

	private void changePassword(LoginActivity screen, String old) {
		click(screen, "tv_to_changepass");
		// The name is typed with a capital letter; the login form refilled afterwards must show it
		// lowercased.
		type(screen, "et_changepass_input_username", "Kenji");
		type(screen, "et_changepass_input_pass", old);
		type(screen, "et_changepass_input_passnew", "newpass9");
		click(screen, "btn_changepass_ok");
	}

	@Test
	public void changePasswordRefillsLoginForm() {
		register("kenji", "secret1", "kenji@example.com");
		LoginActivity screen = openLogin();
		changePassword(screen, "secret1");
		assertEquals(str("p7725_sdk_text_changepass_ok"), nextDialogText());
		// On success the login form shows again with the lowercased name and the new password
		// filled in.
		assertEquals(View.VISIBLE, view(screen, "ll_login").getVisibility());
		assertEquals("kenji", text(screen, "et_login_input_username"));
		assertEquals("newpass9", text(screen, "et_login_input_pass"));
		click(screen, "btn_login");
		awaitResults(1);
		// One password login, and no saved-account sign-in, proves the refilled form signed in
		// with the new password.
		assertEquals(1, server.received("login_url").size());
	}

	@Test
	public void changePasswordWithWrongOldShowsServerMessage() {
		register("kenji", "secret1", "kenji@example.com");
		LoginActivity screen = openLogin();
		changePassword(screen, "nope");
		assertEquals("The old password is wrong", nextDialogText());
		// On failure the change form stays on screen so the old password can be typed again.
		assertEquals(View.VISIBLE, view(screen, "ll_changepass").getVisibility());
	}

	private static String loaded(ClauseActivity screen) {
		return shadowOf(screen.webView).getLastLoadedUrl();
	}

	@Test
	public void clausePagesLoadTheirAddressesUnderTheirTitles() {
		ClauseActivity.showClause(host);
		ClauseActivity screen = nextScreen(ClauseActivity.class);
		// Each entry point loads its own page and sets its own title; showUrl loads the address it
		// is given under the browser title.
		assertEquals("http://127.0.0.1:8725/clause_url", loaded(screen));
		assertEquals(str("p7725_sdk_clause_title"), screen.titleTextView.getText().toString());
		ClauseActivity.showPrivacy(host);
		screen = nextScreen(ClauseActivity.class);
		assertEquals("http://127.0.0.1:8725/privacy_url", loaded(screen));
		assertEquals(str("p7725_sdk_privacy_title"), screen.titleTextView.getText().toString());
		ClauseActivity.showUrl(host, "http://127.0.0.1:8725/fb_site");
		screen = nextScreen(ClauseActivity.class);
		assertEquals("http://127.0.0.1:8725/fb_site", loaded(screen));
		assertEquals(str("p7725_sdk_browser_title"), screen.titleTextView.getText().toString());
	}

	@Test
	public void clauseBackGoesBackInPageThenCloses() {
		ClauseActivity.showClause(host);
		ClauseActivity screen = nextScreen(ClauseActivity.class);
		WebView web = screen.webView;
		shadowOf(web).pushEntryToHistory("http://127.0.0.1:8725/clause_url");
		// Two history entries give the page something to go back to.
		shadowOf(web).pushEntryToHistory("http://127.0.0.1:8725/privacy_url");
		screen.backButton.performClick();
		// The first press goes back one page and keeps the screen open; the second press finishes
		// it.
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(screen.isFinishing());
		screen.backButton.performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void clauseWithoutNetworkLoadsErrorPage() {
		networkOff();
		ClauseActivity.showClause(host);
		ClauseActivity screen = nextScreen(ClauseActivity.class);
		WebView web = screen.webView;
		// The load error is raised by hand on the screen's WebViewClient, which must then load the
		// bundled error page.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_INTERNET_DISCONNECTED", loaded(screen));
		assertEquals("file:///android_asset/html/error/error.html", loaded(screen));
	}
}
