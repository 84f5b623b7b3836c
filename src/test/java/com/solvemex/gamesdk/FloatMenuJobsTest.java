/*
 * Robolectric tests of the SDK's floating menu. They cover the float button and its entry window,
 * the menu's four tabs and their fragment stacks, the game centre list and ads, the game detail
 * screen with its download, the service, fans and user centre tabs, and the password, binding and
 * deposit forms. Tests sign in or open the login screen first to get the server's runtime conf.
 * They then build the menu activity at a tab and act on views found by resource name. Activities
 * the SDK starts are built by hand from their recorded intents, and their results are handed back
 * the same way, because Robolectric only records them. Checks read the test server's received
 * requests, toasts, dialogs, web view loads and download requests.
 */
package com.solvemex.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.library.providers.downloads.ui.DownloadListActivity;
import com.solvemex.gamesdk.entity.Order;
import com.solvemex.gamesdk.entity.RecommendGame;
import com.solvemex.gamesdk.floats.FloatDetailMainActivity;
import com.solvemex.gamesdk.floats.FloatManager;
import com.solvemex.gamesdk.floats.FloatMenuMainActivity;
import com.solvemex.gamesdk.floats.FloatView;
import com.solvemex.gamesdk.fragment.BaseFragment;
import com.solvemex.gamesdk.manager.BillingManager;
import com.solvemex.gamesdk.manager.UserManager;
import com.solvemex.gamesdk.util.RHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

public class FloatMenuJobsTest extends SdkTestCase {

	/**
	 * Ids of the menu entries in tab order: entry i must open the menu at tab i.
	 */
	private static final String[] ENTRIES = { "tv_gamelist_left", "tv_strategy_left", "tv_fans_left", "tv_personal_left" };

	/**
	 * Resolves the id by name through RHelper and looks it up under an activity or a view; the
	 * cast to the caller's type is unchecked, and a missing view gives null.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends View> T find(Object root, String id) {
		int res = RHelper.getIdResIDByName(context(), id);
		return (T) (root instanceof Activity ? ((Activity) root).findViewById(res) : ((View) root).findViewById(res));
	}

	/**
	 * Formats the named string resource with args, to compare with shown text.
	 */
	private static String text(String name, Object... args) {
		return context().getString(RHelper.getStringResIDByName(context(), name), args);
	}

	/** The game shows the SDK's login screen, which takes the runtime conf from the server. */
	private void openLoginScreen() {
		LoginProActivity.login(1, null, host);
		nextScreen(LoginProActivity.class);
		final UserManager manager = new UserManager(host, null);
		// The conf key reads empty until the server's conf has been stored, so this waits for
		// that.
		waitFor(() -> !"".equals(manager.getConfByKey("visible_float")));
	}

	/**
	 * Registers a new account, then signs in with it through the base case's signIn.
	 */
	private void signInRegistered(String name, String password) {
		UserManager manager = new UserManager(host, null);
		manager.register(name, password, name + "@example.com");
		signIn(manager.login(name, password));
	}

	/**
	 * Signs in through the open login with a fixed profile, which makes a user named "fb_" plus
	 * the id.
	 */
	private void signInFacebook() {
		signIn(new UserManager(host, null).openLogin("100000000000725",
				"{\"id\":\"100000000000725\",\"name\":\"Mei Lin\"}", "{\"data\":[]}"));
	}

	/**
	 * Builds the menu activity with the tab index extra; setup takes it through create, start and
	 * resume.
	 */
	private FloatMenuMainActivity openTab(int index) {
		Intent intent = new Intent(host, FloatMenuMainActivity.class).putExtra(FloatMenuMainActivity.TAB_INDEX, index);
		return Robolectric.buildActivity(FloatMenuMainActivity.class, intent).setup().get();
	}

	/** Selects the tab as a tap would, and runs the fragment changes it commits. */
	private static TabHost selectTab(FloatMenuMainActivity menu, int index) {
		TabHost tabs = (TabHost) menu.findViewById(android.R.id.tabhost);
		tabs.setCurrentTab(index);
		// Runs the fragment transactions the tab switch committed, so the check that follows sees
		// the new tab.
		shadowOf(Looper.getMainLooper()).idle();
		return tabs;
	}

	/** Builds the screen that the float menu started last, as Android would. */
	private <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// The started screen must be of the expected type before it is built from its intent.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The window that holds the view of the id (null: the float button), or null. */
	private static View window(String id) {
		WindowManager wm = (WindowManager) context().getSystemService(Context.WINDOW_SERVICE);
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			// With no id, the float button's own window is wanted; otherwise any window that holds
			// a view with that id.
			if (id == null ? view instanceof FloatView : find(view, id) != null) {
				return view;
			}
		}
		return null;
	}

	/**
	 * Up comes 10 ms after down at the same point, so the button reads it as a tap.
	 */
	private static void tap(View view) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	@Test
	public void floatButtonOpensTheMenuTabsAndFollowsTheGame() {
		openLoginScreen();
		FloatManager.init(host, -1);
		View button = window(null);
		for (int i = 0; i < ENTRIES.length; i++) {
			// No entry window is open before each tap; clicking an entry must close it again.
			assertNull(window(ENTRIES[i]));
			tap(button);
			((View) find(window(ENTRIES[i]), ENTRIES[i])).performClick();
			Intent intent = shadowOf(host).getNextStartedActivity();
			assertEquals(FloatMenuMainActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals(i, intent.getIntExtra(FloatMenuMainActivity.TAB_INDEX, -1));
		}
		// The button must follow the game: hidden on pause, shown on resume, and its window
		// removed on destroy.
		FloatManager.onPause();
		assertEquals(View.GONE, button.getVisibility());
		FloatManager.onResume();
		assertEquals(View.VISIBLE, button.getVisibility());
		FloatManager.onDestroy();
		assertNull(window(null));
	}

	@Test
	public void floatButtonStaysAwayWhenTheConfHidesIt() {
		// With the conf key set to "0", init must add no float button.
		server.visibleFloat = "0";
		openLoginScreen();
		FloatManager.init(host, -1);
		assertNull(window(null));
	}

	@Test
	public void newTabHidesTheTabShownBefore() {
		signIn();
		FloatMenuMainActivity menu = openTab(3);
		// Switching from the user centre to the fans tab must hide the user centre's views and
		// show the web view.
		selectTab(menu, 2);
		assertFalse(((View) find(menu, "user_center_username")).isShown());
		assertTrue(((View) find(menu, "webview_content")).isShown());
	}

	@Test
	public void backFromADeeperFragmentShowsTheTabRootAndKeepsOtherTabs() {
		signIn();
		FloatMenuMainActivity menu = openTab(2);
		// Pushes an extra fragment onto tab 3's stack, so back must pop to that tab's root rather
		// than close the menu.
		menu.pushFragments(selectTab(menu, 3).getCurrentTabTag(), new BaseFragment(), false, true);
		menu.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(((View) find(menu, "user_center_username")).isShown());
		// The fans tab's own fragment must still be there after the back.
		selectTab(menu, 2);
		assertTrue(((View) find(menu, "webview_content")).isShown());
	}

	@Test
	public void gameCentreListsGamesAndMoreAddsTheNextPage() {
		FloatMenuMainActivity menu = openTab(0);
		final ListView list = find(menu, "game_center_list");
		final ViewPager ads = find(menu, "game_center_ad");
		// The first page gives 20 games and 2 ad pages in portrait.
		waitFor(() -> list.getAdapter().getCount() == 20 && ads.getAdapter().getCount() == 2);
		View more = find(menu, "more_game");
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		waitFor(() -> list.getAdapter().getCount() > 20);
		// Every alias must appear once: the second page adds games without repeating the first.
		Set<String> names = new HashSet<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((RecommendGame) list.getAdapter().getItem(i)).alias);
		}
		assertEquals(list.getAdapter().getCount(), names.size());
		// After the last page, the more button is hidden and the second list request asked for
		// page 2.
		assertEquals(View.GONE, more.getVisibility());
		assertEquals("2", awaitRequests("game_list_url", 2).get(1).get("page"));
	}

	@Test
	@Config(qualifiers = "land")
	public void gameCentreAdPagerHoldsFourAdsAPageInLandscape() {
		FloatMenuMainActivity menu = openTab(0);
		final ViewPager ads = find(menu, "game_center_ad");
		final AbsListView grid = find(menu, "game_center_grid");
		waitFor(() -> ads.getAdapter().getCount() == 1 && grid.getAdapter().getCount() == 20);
		assertEquals(3, ((LinearLayout) ads.getChildAt(0)).getChildCount());
	}

	@Test
	public void gameOpensItsDetailAndDownloadEnqueuesItsLink() {
		FloatMenuMainActivity menu = openTab(0);
		final ListView list = find(menu, "game_center_list");
		waitFor(() -> list.getAdapter().getCount() > 0);
		// Opening the first game starts the detail screen, which shows that game's name, type,
		// size, text and three pictures.
		list.performItemClick(null, 0, 0);
		FloatDetailMainActivity detail = next(menu, FloatDetailMainActivity.class);
		assertEquals("Kingdom Saga", ((TextView) find(detail, "game_list_name")).getText().toString());
		assertEquals(text("p7725_sdk_type", "RPG"), ((TextView) find(detail, "game_list_type")).getText().toString());
		assertEquals(text("p7725_sdk_size", "48.2MB"), ((TextView) find(detail, "game_list_size")).getText().toString());
		assertEquals(text("p7725_sdk_recommend_game_detail", "Build a kingdom and defend it with your guild."),
				((TextView) find(detail, "game_list_detail_text")).getText().toString());
		assertEquals(3, ((ViewGroup) find(detail, "game_detail_pictures")).getChildCount());
		((View) find(detail, "game_list_download")).performClick();
		ShadowDownloadManager downloads = Shadow.extract(detail.getSystemService(Context.DOWNLOAD_SERVICE));
		assertEquals(1, downloads.getRequestCount());
		ShadowDownloadManager.ShadowRequest request = Shadow.extract(downloads.getRequest(0));
		assertEquals("http://127.0.0.1:8725/apk/kingdomsaga.apk", request.getUri().toString());
		assertEquals("Kingdom Saga", request.getTitle());
	}

	@Test
	public void adOpensTheDetailFetchedByAlias() {
		FloatMenuMainActivity menu = openTab(0);
		final ViewPager ads = find(menu, "game_center_ad");
		waitFor(() -> ads.getChildCount() > 0);
		((LinearLayout) ads.getChildAt(0)).getChildAt(1).performClick();
		final FloatDetailMainActivity detail = next(menu, FloatDetailMainActivity.class);
		// The detail screen fetches the game by the ad's alias, so the name appears only once the
		// server answers.
		waitFor(() -> "Star Racer".equals(((TextView) find(detail, "game_list_name")).getText().toString()));
		assertEquals("starracer", server.received("game_detail_url").get(0).get("alias"));
	}

	@Test
	public void serviceTabLoadsTheSignedCustomerAddress() throws Exception {
		signInRegistered("mei01", "secret1");
		// The service tab needs a server and a role; the waits make sure the role and a heartbeat
		// have reached the server before the tab opens.
		UserManager.setServer(host, "s3");
		UserManager.setRole(host, "r9", "Knight");
		awaitRequests("setRole_url", 1);
		awaitRequests("heartbeatReporting_url", 1);
		FloatMenuMainActivity menu = openTab(1);
		String url = shadowOf((WebView) find(menu, "webview_content")).getLastLoadedUrl();
		assertTrue(url, url.startsWith("http://127.0.0.1:8725/deposit_head_url?"));
		// Follows the loaded address by hand with redirects off, so the 302 and its Location can
		// be read.
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setInstanceFollowRedirects(false);
		assertEquals(302, conn.getResponseCode());
		String location = conn.getHeaderField("Location");
		assertTrue(location, location.startsWith("http://127.0.0.1:8725/customer_url?"));
		// The redirect carries the server name and role set above.
		assertTrue(location, location.contains("servername=s3") && location.contains("role=Knight"));
	}

	@Test
	public void serviceTabFileChooserIgnoresOtherResultsAndAnswersNullForAnUnknownFile() {
		signInRegistered("mei01", "secret1");
		UserManager.setServer(host, "s3");
		UserManager.setRole(host, "r9", "Knight");
		awaitRequests("setRole_url", 1);
		FloatMenuMainActivity menu = openTab(1);
		// A canceled result for another request code must be ignored without touching the chooser.
		shadowOf(menu).callOnActivityResult(10020, Activity.RESULT_CANCELED, null);
		// picked starts as Uri.EMPTY, so a null afterwards shows the callback ran and answered
		// null.
		final Uri[] picked = { Uri.EMPTY };
		shadowOf((WebView) find(menu, "webview_content")).getWebChromeClient().openFileChooser(value -> picked[0] = value, "image/*", "");
		// The chooser starts an activity for result; answering its code with a content URI that
		// does not resolve to a file must give null.
		int code = shadowOf(menu).getNextStartedActivityForResult().requestCode;
		shadowOf(menu).callOnActivityResult(code, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		assertNull(picked[0]);
	}

	@Test
	public void serviceTabWithoutServerShowsToastAndLoadsNothing() {
		signInRegistered("mei01", "secret1");
		FloatMenuMainActivity menu = openTab(1);
		// Without a chosen server, the tab shows a toast and loads no page.
		assertEquals(text("p7725_sdk_text_no_serverid"), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf((WebView) find(menu, "webview_content")).getLastLoadedUrl());
	}

	@Test
	public void fansTabLoadsTheConfFansSite() {
		openLoginScreen();
		FloatMenuMainActivity menu = openTab(2);
		// The fans tab loads the site address from the conf.
		assertEquals("http://127.0.0.1:8725/fb_site", shadowOf((WebView) find(menu, "webview_content")).getLastLoadedUrl());
	}

	@Test
	public void fansTabWithoutSiteLoadsNothing() {
		// An empty site in the conf must leave the web view unloaded.
		server.fbSite = "";
		openLoginScreen();
		FloatMenuMainActivity menu = openTab(2);
		assertNull(shadowOf((WebView) find(menu, "webview_content")).getLastLoadedUrl());
	}

	@Test
	public void userCentreChangesPasswordAndHintsNoBindingNeeded() {
		signInRegistered("mei01", "secret1");
		FloatMenuMainActivity menu = openTab(3);
		TextView name = find(menu, "user_center_username");
		// The user centre shows the signed-in name through the user id string.
		assertEquals(text("p7725_sdk_user_id", "mei01"), name.getText().toString());
		((View) find(menu, "user_center_binding_username")).performClick();
		// A registered account needs no binding, so the binding entry only shows a hint.
		assertEquals(text("p7725_sdk_binding_hint_not_bind"), ShadowToast.getTextOfLatestToast());
		((View) find(menu, "user_center_change_password")).performClick();
		final FloatDetailMainActivity form = next(menu, FloatDetailMainActivity.class);
		((EditText) find(form, "change_password_password_old")).setText("secret1");
		((EditText) find(form, "change_password_password_new")).setText("secret2");
		((View) find(form, "change_password_ok")).performClick();
		MyDialog dialog = awaitMyDialog();
		assertEquals(text("p7725_sdk_text_changepass_ok"), dialog.tv_mydialog_message.getText().toString());
		// The new password is what the change request sends to the server.
		assertEquals("secret2", awaitRequests("change_password_url", 1).get(0).get("newpassword"));
		// Clears the name so the check after returnResult proves the result made the menu refresh
		// it.
		name.setText("");
		returnResult(menu, form, dialog);
		assertEquals(text("p7725_sdk_user_id", "mei01"), name.getText().toString());
	}

	@Test
	public void userCentreBindsFacebookUserThenHintsAlreadyBound() {
		signInFacebook();
		FloatMenuMainActivity menu = openTab(3);
		TextView name = find(menu, "user_center_username");
		// An open-login user gets the "fb_" prefixed name, which the binding entry can replace.
		assertEquals(text("p7725_sdk_user_id", "fb_100000000000725"), name.getText().toString());
		((View) find(menu, "user_center_binding_username")).performClick();
		FloatDetailMainActivity form = next(menu, FloatDetailMainActivity.class);
		((EditText) find(form, "binding_username")).setText("MeiLin");
		((EditText) find(form, "binding_password")).setText("secret1");
		((EditText) find(form, "binding_password_again")).setText("secret1");
		((EditText) find(form, "binding_email")).setText("mei@example.com");
		((View) find(form, "binding_ok")).performClick();
		MyDialog dialog = awaitMyDialog();
		assertEquals(text("p7725_sdk_tv_binding_success"), dialog.tv_mydialog_message.getText().toString());
		// The binding request names the open-login account being replaced.
		assertEquals("fb_100000000000725", server.received("binding_account_url").get(0).get("oldusername"));
		returnResult(menu, form, dialog);
		// After the result reaches the menu, the shown name is the bound one in lower case, though
		// "MeiLin" was typed.
		assertEquals(text("p7725_sdk_user_id", "meilin"), name.getText().toString());
		((View) find(menu, "user_center_binding_username")).performClick();
		// Once bound, the entry only hints that the account is already bound.
		assertEquals(text("p7725_sdk_binding_hint_already_bind"), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void depositsRecordListsTheUsersOrdersAndHidesAnEmptyList() {
		signInRegistered("mei01", "secret1");
		FloatMenuMainActivity menu = openTab(3);
		((View) find(menu, "user_center_deposits_record")).performClick();
		FloatDetailMainActivity empty = next(menu, FloatDetailMainActivity.class);
		final ListView emptyList = find(empty, "deposits_record_list");
		// With no orders, the record list is hidden.
		waitFor(() -> emptyList.getVisibility() == View.GONE);
		Order order = new Order(host);
		BillingManager billing = new BillingManager();
		// Builds an order from the SDK's comma-separated key:value text and submits it; the test
		// expects result code 4.
		billing.saveData("oid:T1,timestamp:1,username:mei01,role:r9,game:7725demo,server:s3,currency:TWD,amount:30,gold:100", order);
		assertEquals(4, billing.submit(host, order, "").getCode());
		((View) find(menu, "user_center_deposits_record")).performClick();
		FloatDetailMainActivity record = next(menu, FloatDetailMainActivity.class);
		final ListView list = find(record, "deposits_record_list");
		// A new record screen must list just that order, with its gold and its currency and
		// amount.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("100", ((TextView) find(row, "deposit_record_gold")).getText().toString());
		assertEquals("TWD 30", ((TextView) find(row, "deposit_record_money")).getText().toString());
	}

	@Test
	public void userCentreOpensDownloadsAndFacebookInvite() {
		signInFacebook();
		FloatMenuMainActivity menu = openTab(3);
		((View) find(menu, "user_center_download_manager")).performClick();
		// The download entry opens the download list screen.
		assertEquals(DownloadListActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		((View) find(menu, "user_center_invite_by_fb")).performClick();
		Intent invite = shadowOf(menu).getNextStartedActivity();
		assertEquals(ShareByFacebookActivity.class.getName(), invite.getComponent().getClassName());
		// The invite entry opens the Facebook share screen with action 1.
		assertEquals(1, invite.getIntExtra("facebook_action", 0));
	}

	/**
	 * Waits until the latest dialog is a MyDialog and is showing, then returns it.
	 */
	private static MyDialog awaitMyDialog() {
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof MyDialog && ShadowDialog.getLatestDialog().isShowing());
		return (MyDialog) ShadowDialog.getLatestDialog();
	}

	/** OK on the form's dialog closes it with its result, which goes back to the menu. */
	private static void returnResult(FloatMenuMainActivity menu, Activity form, MyDialog dialog) {
		dialog.btn_mydialog_ok.performClick();
		assertTrue(form.isFinishing());
		// The form must have closed with result code 10022.
		assertEquals(10022, shadowOf(form).getResultCode());
		// Robolectric does not deliver results itself, so the form's request intent, code and data
		// are handed to the menu here.
		shadowOf(menu).receiveResult(form.getIntent(), shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
	}
}
