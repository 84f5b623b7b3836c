/*
 * Tests of the store screen, the binding form and binding dialog, purchases through the billing
 * service, and the customer service screen, all against PlatformServer at BASE. Each screen loads
 * a signed address that the server answers with a redirect; redirect reads that target without
 * following it, so tests can check its path and query parameters. The page's JavaScript interface
 * is taken from the shadow WebView and called directly, as the page's script would call it.
 * Purchases bind BillingStandIn in place of the billing service, and its result reaches the store
 * through callOnActivityResult. A test that stops the server always starts a new one in finally.
 */
package com.solvemex.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.CheckBox;
import android.widget.EditText;

import com.android.vending.billing.BillingStandIn;
import com.android.vending.billing.IInAppBillingService;
import com.solvemex.gamesdk.base.WebLayoutBase;
import com.solvemex.gamesdk.entity.OrderLose;
import com.solvemex.gamesdk.manager.DBManager3;
import com.solvemex.gamesdk.manager.UserManager;
import com.solvemex.gamesdk.server.PlatformServer;
import com.solvemex.gamesdk.util.RHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

public class PaymentJobsTest extends SdkTestCase {

	/**
	 * Address of PlatformServer; every address a screen loads must start with it followed by the
	 * deposit head path.
	 */
	private static final String BASE = "http://127.0.0.1:8725/";

	private String text(String name) {
		return host.getString(RHelper.getStringResIDByName(host, name));
	}

	/** An account player, registered then signed in. */
	private void signInAccount() {
		UserManager manager = new UserManager(host, null);
		// Register first so the login succeeds, then keep its JSON answer the way the login screen
		// does.
		manager.register("meilin", "secret1", "mei@mail.test");
		signIn(manager.login("meilin", "secret1"));
	}

	/** A guest signed in through the login screen's quick login. */
	private void quickLogin() {
		// The screen is built from the host's started intent, and the clause box must be ticked
		// before quick login; the first heartbeat, the login beat, marks the login as done.
		LoginProActivity.login(100, null, host);
		LoginProActivity screen = nextScreen(LoginProActivity.class);
		((CheckBox) view(screen, "chck_clause")).setChecked(true);
		view(screen, "btn_to_quick_login").performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.received("heartbeatReporting_url").size() == 1;
			}
		});
	}

	/** The game picks server and role; waits for both calls and the alive heartbeat of the last. */
	private void choose(String serverid, String roleid, String role) {
		// The beats counted beforehand make the last wait need exactly one new beat, the alive one
		// after the role; with one login beat already received it waits for 2.
		int beats = server.received("heartbeatReporting_url").size();
		UserManager.setServer(host, serverid);
		UserManager.setRole(host, roleid, role);
		awaitRequests("setServer_url", 1);
		awaitRequests("setRole_url", 1);
		awaitRequests("heartbeatReporting_url", beats + 1);
	}

	private static View view(Activity screen, String id) {
		return screen.findViewById(RHelper.getIdResIDByName(screen, id));
	}

	/**
	 * The screen sets its WebView URL only after its own work, so the wait ends once a URL has
	 * been loaded.
	 */
	private <T extends WebLayoutBase> T loaded(Class<T> type) {
		final T screen = nextScreen(type);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(screen.webView).getLastLoadedUrl() != null;
			}
		});
		return screen;
	}

	/** Where the server sends the page that the screen loaded (the WebView follows it). */
	private static Uri redirect(WebLayoutBase screen) throws Exception {
		String loaded = shadowOf(screen.webView).getLastLoadedUrl();
		assertTrue(loaded.startsWith(BASE + "deposit_head_url?"));
		// Redirects are not followed, so the 302 status and its Location header can be read; any
		// other status fails the test.
		HttpURLConnection c = (HttpURLConnection) new URL(loaded).openConnection();
		c.setInstanceFollowRedirects(false);
		assertEquals(302, c.getResponseCode());
		return Uri.parse(c.getHeaderField("Location"));
	}

	/** The order string of the store page's first Google Play item, as the page hands it to android.deposit. */
	private static String firstOrder(DepositsActivity store) throws Exception {
		InputStream in = new URL(redirect(store).toString()).openStream();
		String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		// 17 is the length of android.deposit(' so start lands on the first character of the order
		// string, which ends at the next single quote.
		int start = page.indexOf("android.deposit('") + 17;
		return page.substring(start, page.indexOf("'", start));
	}

	private static DepositsActivity.JsInterface page(DepositsActivity store) {
		// The object registered under the name android; tests call its methods as the page's
		// script would.
		return (DepositsActivity.JsInterface) shadowOf(store.webView).getJavascriptInterface("android");
	}

	private DepositsActivity openStore() {
		DepositsActivity.pay(host, "info1", "extra1");
		return loaded(DepositsActivity.class);
	}

	/**
	 * Dialogs may be posted from SDK threads, so the main looper is idled until the latest dialog
	 * is showing.
	 */
	private static AlertDialog awaitDialog() {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d != null && d.isShowing();
			}
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling runs whatever the click posted to the main looper, such as finishing the store.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static IBinder bindBilling() {
		// reset clears earlier products and pay flags, leaving gold_100 at NT$30 as the only
		// product.
		BillingStandIn.reset();
		BillingStandIn.addProduct("gold_100", "NT$30");
		IBinder binder = Robolectric.setupService(BillingStandIn.class).onBind(null);
		// Any bind to this component now gets the binder above, so the SDK's billing bind reaches
		// BillingStandIn.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName("com.android.vending", BillingStandIn.class.getName()), binder);
		return binder;
	}

	/** The store page buys its first item; the buy screen ends as the stand-in says. */
	private String buy(final DepositsActivity store, String order) {
		// The purchase starts with deposit, and the buy screen is the intent sender request that
		// appears once the SDK has run it.
		page(store).deposit(order);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(store).getLastIntentSenderRequest() != null;
			}
		});
		ShadowActivity.IntentSenderRequest request = shadowOf(store).getLastIntentSenderRequest();
		// The saved intent carries the result code that BillingStandIn chose; if it is absent
		// RESULT_CANCELED is used.
		Intent result = shadowOf(((RoboIntentSender) request.intentSender).getPendingIntent()).getSavedIntent();
		shadowOf(store).callOnActivityResult(request.requestCode,
				result.getIntExtra(BillingStandIn.EXTRA_RESULT_CODE, Activity.RESULT_CANCELED), result);
		// The order string begins with oid: so this gives the oid, for example T1 from
		// oid:T1,timestamp:1,...
		return order.substring(4, order.indexOf(','));
	}

	@Test
	public void storeLoadsSignedAddressOfEachShop() throws Exception {
		signInAccount();
		choose("s1", "r9", "Hero");
		// The account, server, role and the pay arguments all appear in the signed store address.
		Uri deposit = redirect(openStore());
		assertEquals("/deposit_url", deposit.getPath());
		assertEquals("7725demo", deposit.getQueryParameter("game"));
		assertEquals("s1", deposit.getQueryParameter("server"));
		assertEquals("Hero", deposit.getQueryParameter("role"));
		assertEquals("r9", deposit.getQueryParameter("roleid"));
		assertEquals("info1", deposit.getQueryParameter("info"));
		assertEquals("extra1", deposit.getQueryParameter("extra"));
		// Binding default with the last flag set leads to the item page, and payMent leads to the
		// payment page.
		DepositsActivity.pay(host, "info1", "extra1", DepositsActivity.BINDING_DEFAULT, true);
		assertEquals("/deposit_item_url", redirect(loaded(DepositsActivity.class)).getPath());
		DepositsActivity.payMent(host, "info1", "extra1");
		assertEquals("/deposit_payment_url", redirect(loaded(DepositsActivity.class)).getPath());
	}

	@Test
	public void storeNeedsSignInServerAndRole() throws Exception {
		// With no one signed in, pay shows no toast at all.
		DepositsActivity.pay(host, "info1", "extra1");
		assertNull(ShadowToast.getLatestToast());
		signInAccount();
		DepositsActivity.pay(host, "info1", "extra1");
		assertEquals(text("p7725_sdk_text_no_serverid"), ShadowToast.getTextOfLatestToast());
		UserManager.setServer(host, "s1");
		DepositsActivity.pay(host, "info1", "extra1");
		assertEquals(text("p7725_sdk_text_no_roleid"), ShadowToast.getTextOfLatestToast());
		// An empty role name counts as missing, just like an unset server or role id, and no
		// screen is started for any of them.
		UserManager.setRole(host, "r9", "");
		DepositsActivity.pay(host, "info1", "extra1");
		assertEquals(text("p7725_sdk_text_no_role"), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(host).getNextStartedActivity());
		// Both calls were posted even though the store refused to open each time.
		awaitRequests("setServer_url", 1);
		awaitRequests("setRole_url", 1);
	}

	@Test
	public void quickLoginGuestBindsBeforeTheStore() throws Exception {
		quickLogin();
		// The guest's name is what the binding request must send as oldusername.
		String guest = UserManager.getCurrentName(host);
		choose("s1", "r9", "Hero");
		DepositsActivity.pay(host, "info1", "extra1");
		// For a guest the store shows the binding form first and loads no page.
		final DepositsActivity store = nextScreen(DepositsActivity.class);
		((EditText) view(store, "et_register_input_username")).setText("MeiLin");
		((EditText) view(store, "et_register_input_pass")).setText("secret1");
		((EditText) view(store, "et_register_input_passok")).setText("secret1");
		((EditText) view(store, "et_register_input_email")).setText("mei@mail.test");
		view(store, "btn_register").performClick();
		// The page loads only after the binding request has succeeded.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(store.webView).getLastLoadedUrl() != null;
			}
		});
		assertEquals(guest, server.received("binding_account_url").get(0).get("oldusername"));
		assertEquals(text("p7725_sdk_tv_binding_success"), ShadowToast.getTextOfLatestToast());
		assertEquals("/deposit_url", redirect(store).getPath());
		// Logging in afterwards with meilin gives code 1, although the form was filled in as
		// MeiLin.
		assertEquals(1, new UserManager(host, null).login("meilin", "secret1").getInt("code"));
	}

	@Test
	public void bindingFormWarnsOfEmptyFieldAndCanBeSkipped() throws Exception {
		quickLogin();
		choose("s1", "r9", "Hero");
		DepositsActivity.pay(host, "info1", "extra1");
		final DepositsActivity store = nextScreen(DepositsActivity.class);
		// Submitting empty fields shows the no-username toast; the back button then skips binding
		// and loads the store page, and no binding request is ever sent.
		view(store, "btn_register").performClick();
		assertEquals(text("p7725_sdk_text_no_username"), ShadowToast.getTextOfLatestToast());
		view(store, "btn_register_back").performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(store.webView).getLastLoadedUrl() != null;
			}
		});
		assertEquals("/deposit_url", redirect(store).getPath());
		assertTrue(server.received("binding_account_url").isEmpty());
	}

	@Test
	public void purchaseNeedsFullOrderAndBillingService() throws Exception {
		signInAccount();
		choose("s1", "r9", "Hero");
		DepositsActivity store = openStore();
		String order = firstOrder(store);
		// An order missing its last field never binds the billing service.
		page(store).deposit(order.substring(0, order.lastIndexOf(',')));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
		page(store).deposit(order);
		// With nothing bound for the billing component, the full order ends in the billing
		// unavailable dialog and no buy screen is shown.
		assertEquals(text("com_7725_setup_isSuccess_BILLING_UNAVAILABLE"), message(awaitDialog()));
		assertNull(shadowOf(store).getLastIntentSenderRequest());
	}

	@Test
	public void unpaidBuyIsCancelledOnTheServer() throws Exception {
		signInAccount();
		choose("s1", "r9", "Hero");
		// Nothing is flagged as paid, so the buy comes back cancelled: the order is cancelled on
		// the server and never sent for delivery.
		bindBilling();
		DepositsActivity store = openStore();
		String oid = buy(store, firstOrder(store));
		assertEquals(oid, awaitRequests("billingCancelOrder_url", 1).get(0).get("oid"));
		assertTrue(server.received("billing_url").isEmpty());
	}

	@Test
	public void paidBuyIsConsumedAndDelivered() throws Exception {
		signInAccount();
		choose("s1", "r9", "Hero");
		IBinder billing = bindBilling();
		// Only the next buy is paid.
		BillingStandIn.payNextBuy();
		DepositsActivity store = openStore();
		String oid = buy(store, firstOrder(store));
		AlertDialog dialog = awaitDialog();
		assertEquals("Order " + oid + " delivered: 100 gold", message(dialog));
		String order = server.received("billing_url").get(0).get("order_data");
		assertTrue(order.contains("\"sku\":\"gold_100\""));
		// An empty purchase list from the service shows that the purchase was consumed after
		// delivery.
		assertTrue(IInAppBillingService.Stub.asInterface(billing)
				.getPurchases(3, host.getPackageName(), "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST").isEmpty());
		// The neutral button closes the store.
		click(dialog, AlertDialog.BUTTON_NEUTRAL);
		assertTrue(store.isFinishing());
	}

	@Test
	public void paidOrderIsKeptWhenTheServerIsUnreachable() throws Exception {
		signInAccount();
		choose("s1", "r9", "Hero");
		bindBilling();
		BillingStandIn.payNextBuy();
		DepositsActivity store = openStore();
		String order = firstOrder(store);
		// Stopped before the buy, so the paid order cannot be submitted and is kept in the order
		// database under the same oid.
		server.stop();
		try {
			String oid = buy(store, order);
			assertEquals(text("com_7725_submit_FAIL__1"), message(awaitDialog()));
			DBManager3 orders = new DBManager3(host);
			assertEquals(1, orders.queryOrders().size());
			assertEquals(oid, OrderLose.parseOrder(orders.queryOrders().get(0).order, host).getOid());
			orders.closeDB();
		} finally {
			server = PlatformServer.start();
		}
	}

	@Test
	public void expiredLoginMessageLeadsToLogin() throws Exception {
		signInAccount();
		choose("s1", "r9", "Hero");
		DepositsActivity store = openStore();
		// The text after message: is what the dialog shows; its positive button starts
		// LoginActivity and finishes the store.
		page(store).outTime("message:The login has expired");
		AlertDialog dialog = awaitDialog();
		assertEquals("The login has expired", message(dialog));
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals(LoginActivity.class.getName(), shadowOf(store).getNextStartedActivity().getComponent().getClassName());
		assertTrue(store.isFinishing());
	}

	private static void assertBrowserOpened(DepositsActivity store, String url) {
		Intent browser = shadowOf(store).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(url, browser.getDataString());
		assertTrue(store.isFinishing());
	}

	@Test
	public void pageClosesStoreOrOpensCardPaymentInBrowser() throws Exception {
		signInAccount();
		choose("s1", "r9", "Hero");
		String url = BASE + "deposit_payment_url";
		DepositsActivity store = openStore();
		// An empty address opens nothing and leaves the store open.
		page(store).MyCardPoint("");
		page(store).MyCardBilling("");
		assertNull(shadowOf(store).getNextStartedActivity());
		assertFalse(store.isFinishing());
		// A real address opens a browser view of it and finishes the store, so a new store is
		// opened for each later call.
		page(store).MyCardPoint(url);
		assertBrowserOpened(store, url);
		store = openStore();
		page(store).MyCardBilling(url);
		assertBrowserOpened(store, url);
		store = openStore();
		page(store).closeButton();
		assertTrue(store.isFinishing());
	}

	@Test
	public void bindingDialogOpensStoreOnlyOnItsActionButton() throws Exception {
		signInAccount();
		choose("s1", "r9", "Hero");
		// The negative button only dismisses the dialog; the positive one starts the store with
		// BINDING_FINISH.
		P7725SDK.showBindingView(host, "Bind your account to keep it");
		AlertDialog dialog = awaitDialog();
		assertEquals("Bind your account to keep it", message(dialog));
		click(dialog, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(host).getNextStartedActivity());
		P7725SDK.showBindingView(host, "Bind your account to keep it");
		click(awaitDialog(), AlertDialog.BUTTON_POSITIVE);
		Intent store = shadowOf(host).getNextStartedActivity();
		assertEquals(DepositsActivity.class.getName(), store.getComponent().getClassName());
		assertEquals(DepositsActivity.BINDING_FINISH, store.getIntExtra(DepositsActivity.BINDING_FLAG, -1));
	}

	@Test
	public void customerServiceLoadsSignedAddressAndCloses() throws Exception {
		signInAccount();
		choose("s1", "r9", "Hero");
		// The customer address carries the server, role and username chosen above.
		CustomerServiceActivity.customer(host);
		CustomerServiceActivity service = loaded(CustomerServiceActivity.class);
		Uri page = redirect(service);
		assertEquals("/customer_url", page.getPath());
		assertEquals("s1", page.getQueryParameter("servername"));
		assertEquals("Hero", page.getQueryParameter("role"));
		assertEquals("meilin", page.getQueryParameter("username"));
		((CustomerServiceActivity.JsInterface) shadowOf(service.webView).getJavascriptInterface("android")).closeButton();
		assertTrue(service.isFinishing());
	}

	@Test
	public void customerServiceFileChooserAnswersThePage() throws Exception {
		signInAccount();
		choose("s1", "r9", "Hero");
		CustomerServiceActivity.customer(host);
		CustomerServiceActivity service = loaded(CustomerServiceActivity.class);
		CustomerServiceActivity.MyWebChromeClient chrome =
				(CustomerServiceActivity.MyWebChromeClient) shadowOf(service.webView).getWebChromeClient();
		// a picked file, no file, and a picked item with no file path
		Intent[] results = { new Intent().setData(Uri.parse("file:///sdcard/Pictures/bug.png")), null,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")) };
		// picked[2] starts as Uri.EMPTY, so finding it null proves the callback was called with
		// null for a content item that has no file path.
		final Uri[] picked = { null, null, Uri.EMPTY };
		for (int i = 0; i < 3; i++) {
			final int n = i;
			chrome.openFileChooser(new ValueCallback<Uri>() {
				public void onReceiveValue(Uri value) {
					picked[n] = value;
				}
			});
			// Each openFileChooser starts a picker for result, and its request code is used to
			// answer it; a null result is sent as cancelled.
			int code = shadowOf(service).getNextStartedActivityForResult().requestCode;
			shadowOf(service).callOnActivityResult(code, results[i] != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, results[i]);
		}
		assertEquals("file:///sdcard/Pictures/bug.png", picked[0].toString());
		assertNull(picked[1]);
		assertNull(picked[2]);
	}

	@Test
	public void customerServiceNeedsServer() throws Exception {
		signInAccount();
		// Without a server the screen is refused with the no-serverid toast and nothing is
		// started.
		CustomerServiceActivity.customer(host);
		assertEquals(text("p7725_sdk_text_no_serverid"), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(host).getNextStartedActivity());
	}
}
