/*
 * Hosts the in-game deposit shop in a WebView and runs Google Play in-app purchases that the page
 * requests through a JavaScript bridge. The static pay and payMent helpers check the logged-in
 * user's server id, role id and role name. They pack these with caller data into intent extras and
 * start this activity. On start, the activity either shows an account-binding form for an unbound
 * quick-login or facebook account, or builds a signed start URL on a worker thread and loads it. A
 * deposit call from the page runs setup, inventory query, purchase, consume and server submission
 * in that order, each started from the previous step's listener, while background threads report
 * to mHandler through message codes and bundled user or pay results.
 */
package com.solvemex.gamesdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.solvemex.gamesdk.base.WebLayoutBase;
import com.solvemex.gamesdk.common.Common;
import com.solvemex.gamesdk.entity.Order;
import com.solvemex.gamesdk.entity.PayResult;
import com.solvemex.gamesdk.entity.User;
import com.solvemex.gamesdk.manager.BillingManager;
import com.solvemex.gamesdk.manager.DBManager3;
import com.solvemex.gamesdk.manager.OtherManager;
import com.solvemex.gamesdk.manager.UserManager;
import com.solvemex.gamesdk.util.CheckNetUtils;
import com.solvemex.gamesdk.util.DialogUtils;
import com.solvemex.gamesdk.util.PhoneIdUtils;
import com.solvemex.gamesdk.util.Print;
import com.solvemex.gamesdk.util.RHelper;
import com.solvemex.gamesdk.util.SDCardUtil;
import com.solvemex.gamesdk.util.SignUtils;
import com.solvemex.gamesdk.util.Toasts;
import com.solvemex.gamesdk.util.WebUtil;
import com.solvemex.gamesdk.util.billing.IabHelper;
import com.solvemex.gamesdk.util.billing.IabResult;
import com.solvemex.gamesdk.util.billing.Inventory;
import com.solvemex.gamesdk.util.billing.Purchase;
import com.solvemex.gamesdk.util.billing.SkuDetails;
import com.solvemex.gamesdk.view.RegistLayoutModel;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.Set;

import org.json.JSONObject;

/**
 * Relies on the inherited webView, headLinearLayout, centreRelativeLayout, ll_root, backButton,
 * bar and context. onClick serves backButton, which showWeb points at this activity.
 */
public class DepositsActivity extends WebLayoutBase implements View.OnClickListener {

	/**
	 * Keys looked up in the properties from WebUtil.getProperties. The head URL is the page
	 * actually loaded, and one of the three deposit URLs, picked by mShopType, becomes its encoded
	 * redirect_url parameter.
	 */
	private static final String HEAD_URL = "deposit_head_url";
	private static final String DEPOSIT_URL = "deposit_url";
	private static final String DEPOSIT_ITEM_URL = "deposit_item_url";
	private static final String DEPOSIT_PAYMENT_URL = "deposit_payment_url";

	/**
	 * Intent extra keys shared by pay and this activity. PARAMS holds the ordered list server id,
	 * role name, role id, info, extra and an optional remark. BINDING_FLAG decides whether a
	 * successful binding closes the screen, and ITEM_SHOP carries a ShopType index.
	 */
	public static final String PARAMS = "params";

	public static final String BINDING_FLAG = "binding_flag";

	public static final String ITEM_SHOP = "item_shop";

	/**
	 * 正常流程 0
	 */
	public static final int BINDING_DEFAULT = 0;

	/**
	 * 直接完成绑定操作 1
	 */
	public static final int BINDING_FINISH = 1;

	/**
	 * Parameter name under which the URL-encoded deposit URL is passed to the head URL; the sign
	 * is computed after it is added.
	 */
	private static final String REDIRECT_URL = "redirect_url";

	WebUtil webUtil;

	/**
	 * Starts as the head URL and, once showWeb's worker thread finishes, holds the full signed
	 * start URL that every reload (back button, failure alerts) returns to.
	 */
	String urls;

	String game;

	String token;

	long timestamp;

	String head_url;

	/**
	 * Deposit URL for the current shop type; after showWeb it holds the URL-encoded form carrying
	 * the game and role parameters.
	 */
	String deposit_url;

	/**
	 * Shared by two steps: showWeb fills it with the PARAMS extra, and initBilling later replaces
	 * it with the single-entry SKU list for the inventory query.
	 */
	ArrayList<String> list;

	/**
	 * Loading dialog behind managed dialog id 2. onCreateDialog reassigns it when that id is first
	 * shown, so showDialod and dismiss then act on the managed instance.
	 */
	ProgressDialog progressDialog;

	UserManager userManager;

	Activity activity;

	/**
	 * Maps the shop kind to the integer carried in the ITEM_SHOP extra. getShopType turns any
	 * unknown index, such as 0 or 4, into MONEY, so a missing extra opens the money shop.
	 */
	enum ShopType {
		/**
		 * 1 金钱商城
		 */
		MONEY(1),
		/**
		 * 2 道具商城
		 */
		CARD(2),
		/**
		 * 3 支付页面
		 */
		PAYMENT(3);

		private int index;

		ShopType(int index) {
			this.index = index;
		}

		public int getIndex() {
			return index;
		}

		public static ShopType getShopType(int index) {
			switch (index) {
			case 1:
				return MONEY;
			case 2:
				return CARD;
			case 3:
				return PAYMENT;
			default:
				return MONEY;
			}
		}
	}

	/**
	 * Set from the intent in showView before showWeb's thread switches on it to choose the deposit
	 * URL key.
	 */
	ShopType mShopType = ShopType.MONEY;

	/**
	 * showView runs whatever checkNet found, so an offline start still goes on to choose the first
	 * screen.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activity = this;

		checkNet();

		showView();

	}

	/**
	 * mHelper is created here on every path because a later deposit call from the page needs it in
	 * initBilling. An unbound quick-login account whose username equals the current name gets the
	 * binding form in autoregs mode. Otherwise, a logged-in facebook user whose isBind is "2" gets
	 * it in facebook mode, and everyone else goes straight to the web shop.
	 */
	private void showView() {

		mShopType = ShopType.getShopType(getIntent().getIntExtra(
				DepositsActivity.ITEM_SHOP,
				DepositsActivity.ShopType.MONEY.getIndex()));

		userManager = new UserManager(context, mHandler);
		mHelper = new IabHelper(this, base64EncodedPublicKey);
		mHelper.enableDebugLogging(true);

		// 判断自动注册用户 是否 成功绑定 或 facebook是否为自动绑定
		HashMap<String, Object> map = userManager.getQuickLoginData();

		String quickLoginJson = (String) map.get("user_json");
		boolean isBinding = (Boolean) map.get("is_binding");
		User user = userManager.parseJSON(quickLoginJson);

		if (user != null && UserManager.getCurrentName(activity).equals(user.getUsername()) && !isBinding) {

			showBindingView(user, "autoregs");

		} else {
			user = UserDeclare.getUser(this);
			if (user != null && "facebook".equals(user.getChannel()) && "2".equals(user.getIsBind())) {
				showBindingView(user, "facebook");
			} else {
				showWeb();
			}
		}
	}

	/**
	 * Views taken from RegistLayoutModel, so the registration layout is reused as the binding
	 * form.
	 */
	RelativeLayout bindingRelativeLayout;
	EditText et_binding_input_username;
	EditText et_binding_input_pass;
	EditText et_binding_input_passok;
	EditText et_binding_input_email;
	Button btn_binding;
	Button btn_binding_back;

	/**
	 * Hides the header, inflates the registration layout into centreRelativeLayout and relabels
	 * its title and buttons for binding. The flag only decides which old username is sent with the
	 * binding: facebook sends the current stored name, autoregs sends the quick-login user's name.
	 */
	private void showBindingView(final User user, final String flag) {

		headLinearLayout.setVisibility(View.GONE);

		DisplayMetrics dm = getResources().getDisplayMetrics();

		// Swaps Common.W and Common.H when W does not already hold the value expected for the
		// orientation. In portrait with W=1280 and H=720 they become W=720 and H=1280; in
		// landscape the swap happens unless W is 1280.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (Common.W != 720.0f) {
				float temp = Common.W;
				Common.W = Common.H;
				Common.H = temp;
			}
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (Common.W != 1280.0f) {
				float temp = Common.W;
				Common.W = Common.H;
				Common.H = temp;
			}

		}

		bindingRelativeLayout = (RelativeLayout) LayoutInflater.from(context).inflate(
				RHelper.getLayoutResIDByName(context, "p7725_sdk_layout_register"), ll_root, false);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		centreRelativeLayout.addView(bindingRelativeLayout, params);
		RegistLayoutModel bindingView = new RegistLayoutModel(activity, bindingRelativeLayout, dm);

		et_binding_input_username = bindingView.et_register_input_username;
		et_binding_input_pass = bindingView.et_register_input_pass;
		et_binding_input_passok = bindingView.et_register_input_passok;
		et_binding_input_email = bindingView.et_register_input_email;
		btn_binding = bindingView.btn_register;
		btn_binding_back = bindingView.btn_register_back;
		btn_binding_back.setText(RHelper.getStringResIDByName(context, "p7725_sdk_tv_binding_do_not"));
		btn_binding.setText(RHelper.getStringResIDByName(context, "p7725_sdk_tv_binding_to"));
		bindingView.tv_register_title.setText(RHelper.getStringResIDByName(context, "p7725_sdk_tv_binding_title"));

		// Fields are checked after trim in the order username, password, confirmation, email. The
		// first empty one shows its own toast and stops the click.
		btn_binding.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String register_input_username = et_binding_input_username.getText().toString().trim();

				if (register_input_username != null && !register_input_username.equals("")) {

				} else {
					Toasts.makeText(context,
							context.getString(RHelper.getStringResIDByName(context, "p7725_sdk_text_no_username")));
					return;
				}

				String password = et_binding_input_pass.getText().toString().trim();

				if (password != null && !password.equals("")) {

				} else {
					Toasts.makeText(context,
							context.getString(RHelper.getStringResIDByName(context, "p7725_sdk_text_no_password")));
					return;
				}

				String password_sure = et_binding_input_passok.getText().toString().trim();

				if (password_sure != null && !password_sure.equals("")) {

				} else {
					Toasts.makeText(context,
							context.getString(RHelper.getStringResIDByName(context, "p7725_sdk_text_no_password_sure")));
					return;
				}

				String email = et_binding_input_email.getText().toString().trim();
				if (email != null && !email.equals("")) {

				} else {
					Toasts.makeText(context,
							context.getString(RHelper.getStringResIDByName(context, "p7725_sdk_text_no_email")));
					return;
				}

				// Passwords are compared only after all four fields are filled. The username is
				// lower-cased before sending, so "Player1" binds as "player1".
				if (password_sure.equals(password)) {

					if ("facebook".equals(flag)) {
						bingdingQuickLoginRequest(register_input_username.toLowerCase(), password, email,
								UserManager.getCurrentName(context));

					} else {
						bingdingQuickLoginRequest(register_input_username.toLowerCase(), password, email,
								user.getUsername());
					}

				} else {

					Toasts.makeText(context,
							context.getString(RHelper.getStringResIDByName(context, "p7725_sdk_text_no_password2")));
					return;
				}

			}

		});
		// Declining the binding hides the form and opens the web shop without changing any account
		// data.
		btn_binding_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				bindingRelativeLayout.setVisibility(View.GONE);
				showWeb();
			}
		});
	}

	/**
	 * Runs the binding call on a new thread and reports through mHandler. It sends what 1 after a
	 * code 13 result has been stored, 3 for any other parsed result (whose message is then shown),
	 * and 4 when no user could be parsed.
	 */
	private void bingdingQuickLoginRequest(final String username, final String password, final String email,
			final String quickLoginUsername) {
		showDialod("logining...");
		final Message message = new Message();
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonObject = userManager.bindingAccount(username, password, email,
						quickLoginUsername);

				User user = userManager.parseJSON(jsonObject);
				if (user != null) {
					Bundle data = new Bundle();
					data.putSerializable("user", user);
					message.setData(data);
					// Only code 13 counts as success. The new account data then replaces the
					// quick-login record in local storage, in the SD card copy and in the
					// remembered current name.
					if (user.getCode() == 13) {
						// 保存现在登陆用户数据转用
						userManager.saveDataToXML(jsonObject, username);
						SDCardUtil sdCardUtil = new SDCardUtil();
						sdCardUtil.saveDataBySDCard(jsonObject, username);
						// 清空(快速登陆)--本地保存登陆过的用户信息
						userManager.saveQuickLoginData(null, true);
						OtherManager.rememberCurrentUserName(context, username);

						// Server and role values are copied from the previously logged-in user
						// before setUser, so a later pay call still passes its server id, role id
						// and role name checks.
						user.setServerid(UserDeclare.getUser(activity).getServerid());
						user.setRoleid(UserDeclare.getUser(activity).getRoleid());
						user.setRolename(UserDeclare.getUser(activity).getRolename());
						// 保存当前登陆信息
						UserDeclare.setUser(user);

						UserDeclare.saveUserToSP(context, jsonObject);

						message.what = 1;
					} else {
						message.what = 3;
					}
				} else {
					message.what = 4;
				}
				mHandler.sendMessage(message);
			}
		}).start();

	}

	/**
	 * Exposed to page scripts under the name android. These methods are called on a WebView
	 * background thread, which is why deposit uses showDialod and dismiss, both of which post to
	 * mHandler.
	 */
	class JsInterface {

		/**
		 * 充值js接口
		 */
		@JavascriptInterface
		public void deposit(String orderInfo) {

			// A fresh Order replaces any previous one, so only the latest deposit call is tracked
			// through the billing listeners.
			if (orderInfo != null && !"".equals(orderInfo)) {

				order = null;
				order = new Order(context);

				Print.out("传入的参数");
				Print.out(orderInfo);

				showDialod("加載中...");

			BillingManager billingManager = new BillingManager();
				String[] orders = billingManager.saveData(orderInfo, order);

				// saveData must return at least 18 entries, and entry 17 holds the SKU after its
				// first colon. For example "x:coins_100" gives coins_100, while an entry without a
				// colon leaves SKU_GAS empty. A shorter or null result hides the loading dialog
				// and stops before any billing step.
				if (orders == null || orders.length <= 17 || orders[17] == null) {
					dismiss();
					return;
				}

				String[] gasParts = orders[17].split(":");
				SKU_GAS = gasParts.length > 1 ? gasParts[1] : "";

				System.out.println(order.toString());

				// Starts the Play billing chain; setup, inventory query, purchase and consume each
				// continue from the previous listener.
				initBilling();

			}

		}

		/*
		 * 
		 * message:登录状态无效
		 */
		@JavascriptInterface
		public void outTime(String message) {
			// Acts only when the text before the first colon is message, and shows the part
			// between the first and second colon. The dialog's button opens LoginActivity and
			// closes this screen.
			String[] strs = message.split(":");
			if (strs[0].equals("message")) {
				AlertDialog dialog = new AlertDialog.Builder(context)
						.setMessage(strs[1])
						.setPositiveButton(
								context.getString(RHelper.getStringResIDByName(
										context, "p7725_sdk_text_sure")),
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										Intent intent = new Intent(context,
												LoginActivity.class);
										startActivity(intent);
										finish();
									}
								}).create();
				dialog.show();

			}
		}

		/**
		 * 关闭页面
		 */
		@JavascriptInterface
		public void closeButton() {

			// finish is overridden to set RESULT_OK, so closing from the page also reports OK to a
			// caller that used startActivityForResult.
			finish();
		}

		@JavascriptInterface
		public void MyCardPoint(String point_url) {
			System.out.println("point_url : " + point_url);

			if (point_url != null && !"".equals(point_url)) {
				// Hands the URL to whatever activity handles ACTION_VIEW and closes this screen; a
				// null or empty URL is ignored.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(point_url));
				startActivity(intent);
				finish();
			}

		}

		@JavascriptInterface
		public void MyCardBilling(String billing_url) {
			System.out.println("billing_url : " + billing_url);

			if (billing_url != null && !"".equals(billing_url)) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(billing_url));
				startActivity(intent);
				finish();
			}
		}
	}

	/**
	 * Order of the deposit in progress. deposit creates it, the inventory query fills in price and
	 * SKU data, and consume adds purchase data, before it is passed to submitOrder or
	 * billingCancelOrder.
	 */
	Order order;

	/*==============================================
	=            Google 支付 处理        =
	===============================================*/

	// Import your Public Key
	// this is the public key registered at Google
	String base64EncodedPublicKey = "";

	/**
	 * Developer payload sent with every purchase flow. verifyDeveloperPayload accepts a purchase
	 * only if its payload equals this text, ignoring case.
	 */
	String payload = "otopgame.sdk";

	// Google 的商品ID (sku)
	String SKU_GAS = "";

	/**
	 * The managed-dialog mechanism calls this only the first time id 2 is shown or after
	 * removeDialog(2), so progressDialog is reassigned only at those points.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == 2) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("加載中...");
			return progressDialog;
		}
		return super.onCreateDialog(id);
	}

	void showDialog(String message, View.OnClickListener listener) {
		DialogUtils.showDialog(context, message, context.getString(RHelper.getStringResIDByName(context, "p7725_sdk_text_sure")), listener);
	}

	/**
	 * Posts to the main thread so it can be called from JavaScript, billing or worker threads, and
	 * does nothing once onDestroy has set isDestroyed. The message is set after showDialog(2)
	 * because that call may be the one that creates the dialog.
	 */
	void showDialod(final String message) {
		if (isDestroyed)
			return;
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				showDialog(2);
				progressDialog.setMessage(message);
			}
		});
	}

	/**
	 * Also posted, so a dismiss queued after a showDialod runs after it and closes the dialog it
	 * showed. The checks make extra calls do nothing.
	 */
	void dismiss() {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		});
	}

	IabHelper mHelper;

	/**
	 * A setup failure shows a message chosen by response code and ends the chain: codes 5 through
	 * 8 share the purchase-failure text, and unlisted codes show nothing. On success it queries
	 * only SKU_GAS and shows the loading dialog again, which the inventory listener dismisses.
	 */
	private void initBilling() {

		try {
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					dismiss();

					if (!result.isSuccess()) {

						switch (result.getResponse()) {
						case IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE:
							complain(getResources().getString(
									RHelper.getStringResIDByName(context,
											"com_7725_setup_isSuccess_BILLING_UNAVAILABLE")), false);
							break;
						case 4:
							complain(getResources().getString(
									RHelper.getStringResIDByName(context,
											"com_7725_setup_isSuccess_ITEM_UNAVAILABLE")), false);
							break;
						case 5:
							complain(getResources().getString(
									RHelper.getStringResIDByName(context,
											"com_7725_purchase_failure")), false);
							break;
						case 6:
							complain(getResources().getString(
									RHelper.getStringResIDByName(context,
											"com_7725_purchase_failure")), false);
							break;
						case 7:
							complain(getResources().getString(
									RHelper.getStringResIDByName(context,
											"com_7725_purchase_failure")), false);
							break;
						case 8:
							complain(getResources().getString(
									RHelper.getStringResIDByName(context,
											"com_7725_purchase_failure")), false);
							break;

						default:
							break;
						}
						return;
					}

					list = new ArrayList<String>();

					list.add(SKU_GAS);

					if (mHelper != null)
						mHelper.queryInventoryAsync(
								mGotInventoryListener, list);

					showDialod("加載中...");
				}

			});
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	// Listener that's called when we finish querying the items and subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		// Continues on the main thread through mHandler and fills the order from the SKU's store
		// details. It then either consumes a leftover purchase of the same SKU whose payload
		// matches, or starts a new purchase flow with RC_REQUEST. With no details for the SKU it
		// returns silently, with the dialog already dismissed.
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {

					dismiss();

					// Is it a failure?
					if (result.isFailure()) {

						switch (result.getResponse()) {
						case 6:
							complain(context.getString(RHelper.getStringResIDByName(context,
									"p7725_sdk_text_pay_failure")), false);
							break;
						default:
							complain(result.toString(), false);
							break;
						}
						return;
					}

					// 获取产品详细信息
					SkuDetails skuDetails = inventory
							.getSkuDetails(SKU_GAS);
					if (skuDetails == null) {
						return;
					}
					order.setAgentMoney(skuDetails.getPrice());
					order.setSku(skuDetails.getSku());
					order.setItemType(skuDetails.getType());
					order.setDescription(skuDetails.getDescription());

					Purchase gasPurchase = inventory
							.getPurchase(SKU_GAS);
					// 如果用户已经购买了该商品，先进行消耗
					if (gasPurchase != null
							&& verifyDeveloperPayload(gasPurchase)) {
						mHelper.consumeAsync(
								inventory.getPurchase(SKU_GAS),
								mConsumeFinishedListener);
						return;
					}

					mHelper.launchPurchaseFlow(
							activity, SKU_GAS, RC_REQUEST,
							mPurchaseFinishedListener, payload);
					showDialod("加載中...");
				}
			});
		}

	};

	/**
	 * Returns false when the purchase payload is null, because equalsIgnoreCase(null) is false.
	 */
	boolean verifyDeveloperPayload(Purchase p) {
		String payloads = p.getDeveloperPayload();
		if (payload.equalsIgnoreCase(payloads)) {
			return true;
		}
		return false;
	}

	void complain(String message, boolean isFinish) {
		alert(message, isFinish);
	}

	/**
	 * When the activity is already finishing, a long toast replaces the dialog. The dialog ignores
	 * back presses and outside touches, so the user must press its button, and isFinish true then
	 * closes the screen.
	 */
	void alert(final String message, final boolean isFinish) {

		if (activity.isFinishing()) {
			Toasts.makeTextLong(activity, message);
		} else {
			AlertDialog bld = new AlertDialog.Builder(this).setMessage(message)
					.setNeutralButton(context.getString(RHelper.getStringResIDByName(context, "p7725_sdk_text_sure")), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (isFinish)
						finish();
				}
			}).create();
			bld.setCanceledOnTouchOutside(false);
			bld.setCancelable(false);

			bld.show();
		}
	}

	/**
	 * Passed to launchPurchaseFlow; the purchase result comes back through onActivityResult, which
	 * offers it to mHelper first.
	 */
	public static final int RC_REQUEST = 10001;

	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		// Response -1005 asks the server to cancel the order; every other failure is only logged.
		// A successful purchase with a matching payload for SKU_GAS is consumed next, while a
		// matching payload for another SKU ends here without a message.
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					dismiss();
					if (result.isFailure()) {

						int code = result.getResponse();
						if (code == -1005) {
							billingCancelOrder(context, order);

						}
						Print.out("购买失败 result.getResponse():"
								+ result.getResponse());
						return;
					}
					if (!verifyDeveloperPayload(purchase)) {
						complain(getResources()
								.getString(
										RHelper.getStringResIDByName(context,
												"com_7725_purchase_failure_verify")), false);
						return;
					}

					// 验证成功进行消耗
					if (purchase.getSku().equals(SKU_GAS)) {
						Print.out("购买成功，执行消耗：" + SKU_GAS);

						mHelper.consumeAsync(purchase,
								mConsumeFinishedListener);

						showDialod(getString(RHelper
								.getStringResIDByName(context,
										"p7725_sdk_text_loading2")));
						return;
					}
				}
			});
		}
	};

	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		// The order is submitted only if consume succeeded and the purchase state is 0. The order
		// then receives the store order id, time, JSON and signature, and goes to submitOrder with
		// id "0". Any other outcome shows the consume-failure text followed by the result.
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					dismiss();
					// 消耗成功的话写入用户相应的数据
					int state = purchase.getPurchaseState();

					if (result.isSuccess() && state == 0) {
						Print.out("消耗成功：" + SKU_GAS + " : state " + state);

						// 保存数据

						order.setAgentOrder(purchase.getOrderId());
						order.setPayTime(purchase.getPurchaseTime());
						order.setSignedData(purchase.getOriginalJson());
						order.setSignature(purchase.getSignature());

						// 服务器确认订单
						new Thread(new Runnable() {

							@Override
							public void run() {
								submitOrder(context, order, "0", mHandler);
							}
						}).start();

						return;
					}
					// else handle error
					else {
						Print.out("消耗失败：" + SKU_GAS);
						complain(
								new StringBuilder()
										.append(getResources().getString(
												RHelper.getStringResIDByName(
														context,
														"com_7725_consume_failure")))
										.append(result).toString(), false);
					}

				}
			});
		}
	};

	/**
	 * id "0" marks a new order; any other id names a stored row that is deleted once the server
	 * answers. The order is written to DBManager3 before the server call. On a non-null PayResult
	 * its row is deleted by order id, and the result goes to mHandler with what 0, which
	 * handleMessage reads only through the pay entry.
	 */
	public static void submitOrder(final Context context, final Order order, final String id, final Handler mHandler) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// 保存数据到数据库
				DBManager3 manager3 = new DBManager3(context);
				try {
					manager3.addOrder(order.toString(), order.getOid());
				} catch (Exception e) {
					e.printStackTrace();
				}
				manager3.closeDB();
				// 服务器端，发货
				BillingManager manager = new BillingManager();
				Message message = Message.obtain();
				PayResult pay = manager.submit(context, order, "无");
				if (pay != null) {
					System.out.println(pay.toString());
					if (!id.equals("0")) {
						manager3 = new DBManager3(context);
						manager3.deleteById(id);
						manager3.closeDB();
					}

					if (mHandler != null) {
						Bundle data = new Bundle();
						data.putSerializable("pay", pay);
						message.setData(data);
						mHandler.sendMessage(message);
					} else {
						Print.out("儲值成功");
					}

					manager3 = new DBManager3(context);
					manager3.deleteByOrderid(order.getOid());
					manager3.closeDB();
				} else {
					// Only new orders are written again and reported with what 2; for a stored id
					// the existing row is left in place and nothing is reported.
					if (id.equals("0")) {
						manager3 = new DBManager3(context);
						try {
							manager3.addOrder(order.toString(), order.getOid());
						} catch (Exception e) {
							e.printStackTrace();
						}
						manager3.closeDB();

						if (mHandler != null)
							mHandler.sendEmptyMessage(2);
						else {
							Print.out("请求超时");
						}
					}

				}
			}
		}).start();
	}

	/**
	 * The server reply is only printed; nothing reaches the UI or the local order store.
	 */
	public static void billingCancelOrder(final Context context, final Order order) {
		new Thread(new Runnable() {

			@Override
			public void run() {

				// 服务器端，取消订单
				BillingManager manager = new BillingManager();

				PayResult payResult = manager.billingCancelOrder(context, order);
				if (payResult != null) {
					System.out.println(payResult.toString());
				}
			}
		}).start();
	}

	/**
	 * mHelper sees every result first; only results it does not handle reach the superclass.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Pass on the activity result to the helper for handling
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/*=====  End of Google 支付 处理  ======*/

	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {

		// Runs on the main thread for both binding and payment messages. what 1 means binding
		// succeeded: the screen closes when BINDING_FLAG is BINDING_FINISH, or else the shop is
		// shown. 2 is a failed order submission, 3 a binding server message and 4 a binding
		// timeout. Separately, a pay entry shows the server message, and pay code 4 closes the
		// screen once the user confirms.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			dismiss();

			Bundle data = msg.getData();
			User user = (User) data.getSerializable("user");
			switch (msg.what) {
			case 1:

				// Drops managed dialog 2 so the next showDialod builds a fresh one.
				removeDialog(2);

				if (BINDING_FINISH == getIntent().getIntExtra(BINDING_FLAG, BINDING_DEFAULT)) {
					finish();
				} else {
					bindingRelativeLayout.setVisibility(View.GONE);
					Toasts.makeTextLong(
							context,
							RHelper.getStringResIDByName(context,
									"p7725_sdk_tv_binding_success"));
					showWeb();
				}

				break;
			case 2:
				complain(activity
						.getResources()
						.getString(
								RHelper.getStringResIDByName(context,
										"com_7725_submit_FAIL__1")), false);
				break;
			case 3:
				showDialog(user.getMessage(), null);
				break;
			case 4:
				showDialog(
						getString(RHelper.getStringResIDByName(context,
								"p7725_sdk_text_timeout")), null
				);
				break;
			default:
				break;
			}

			PayResult pay = (PayResult) data.getSerializable("pay");
			if (pay != null) {
				if (pay.getCode() == 4) {
					complain(pay.getMessage(), true);
				} else {
					complain(pay.getMessage(), false);
				}
			}
		}
	};

	/**
	 * Set in onDestroy so showDialod stops queuing dialogs for a destroyed window; dismiss is
	 * still posted.
	 */
	private boolean isDestroyed=false;
	@Override
	protected void onDestroy() {
		isDestroyed=true;
		super.onDestroy();

		// The helper is disposed and cleared together with the activity.
		if (mHelper != null) {
			mHelper.dispose();
			mHelper = null;
		}
		dismiss();
	}

	/**
	 * Last URL that finished loading; onClick reads it to choose between closing and reloading.
	 */
	String finishUrl;

	/**
	 * The return only leaves this method. onCreate still calls showView, and a later loadUrl
	 * replaces the error page.
	 */
	private void checkNet() {
		if (!CheckNetUtils.isNetworkConnected(context)) {
			webView.loadUrl("file:///android_asset/html/error/error.html");
			return;
		}
	}

	/**
	 * Without the PARAMS extra it returns after showing the header and leaves the view unloaded.
	 * Otherwise a worker thread builds the URLs, so the server time lookup runs off the main
	 * thread, and the view is configured and loaded on the main thread afterwards. The list needs
	 * at least five entries; a sixth non-empty one is sent as remark.
	 */
	private void showWeb() {

		backButton.setOnClickListener(this);

		headLinearLayout.setVisibility(View.VISIBLE);
		progressDialog = new ProgressDialog(activity);

		list = getIntent().getStringArrayListExtra(PARAMS);
		if (list == null) {
			return;
		}

		new Thread(new Runnable() {

			@Override
			public void run() {

				try {

					webUtil = new WebUtil();

					Properties prop = webUtil.getProperties(context);
					urls = prop.getProperty(HEAD_URL);

					switch (mShopType) {
					case MONEY:
						deposit_url = prop.getProperty(DepositsActivity.DEPOSIT_URL);
						break;
					case CARD:
						deposit_url = prop.getProperty(DepositsActivity.DEPOSIT_ITEM_URL);
						break;
					case PAYMENT:
						deposit_url = prop.getProperty(DepositsActivity.DEPOSIT_PAYMENT_URL);
						break;
					default:
						break;
					}


					Print.i(DepositsActivity.this, "deposit_url: " + deposit_url);

					game = getString(RHelper.getStringResIDByName(context,
							"com_7725_sdkProtocolGame"));
					token = getString(RHelper.getStringResIDByName(context,
							"com_7725_sdkProtocolToken"));

					/* api systemtime */
					long apiTime = WebUtil.getAPISystemTime(context);

					// Seconds since the epoch. A non-zero server time replaces it, since apiTime -
					// timestamp + timestamp equals apiTime: for example apiTime 1000 and local 990
					// give 1000.
					timestamp = System.currentTimeMillis() / 1000;
					if (apiTime != 0) {
						timestamp = apiTime - timestamp + timestamp;
					}

					// Indexes follow the order in which pay adds them: 0 server id, 1 role name, 2
					// role id, 3 info, 4 extra.
					String server = list.get(0);
					String role = list.get(1);

					userManager = new UserManager(context, null);
					HashMap<String, Object> userParams = userManager
							.getUserParams();

					String roleid = list.get(2);
					String info = list.get(3);
					String extra = list.get(4);

					HashMap<String, Object> map = new HashMap<String, Object>();

					map.put("game", game);
					map.put("server", server);
					map.put("role", role);
					map.put("roleid", roleid);
					map.put("info", info);
					map.put("extra", extra);
					if (list.size() >= 6 && !TextUtils.isEmpty(list.get(5))) {
						String remark = list.get(5);
						map.put("remark", remark);
					}
					// nogash=1 is added only when third-party payment is disabled.
					if (!UserManager.isEnableThirdPartyPayment()) {
						map.put("nogash", "1");
					}
					map.put("package_name", context.getPackageName());
					map.put("simoperator",
							PhoneIdUtils.getSIMOperator(context));

					/* 合作商参数 值 com_7725_ */
					ApplicationInfo applicationInfo = getPackageManager()
							.getApplicationInfo(getPackageName(),
									PackageManager.GET_META_DATA);
					Bundle bundle = applicationInfo.metaData;
					if (bundle != null) {
						// 获取Store 存储数据
						Set<String> keySet = bundle.keySet();
						for (String key : keySet) {
							Object value = bundle.get(key);
							if (key.contains("com_7725_")) {
								map.put(key, value);
							}
						}
					}

					deposit_url = webUtil.connectUrl(deposit_url, map);
					Print.out("deposit_url: " + deposit_url);

					// common
					map.clear();
					// The second map starts from UserManager.addCommon and adds the user's
					// credentials. The deposit URL is encoded once so it travels as a single
					// redirect_url value, and sign is computed after redirect_url is in the map.
					map = UserManager.addCommon(context);
					map.put("username", userParams.get("username"));
					map.put("timestamp", userParams.get("timestamp"));
					map.put("accesstoken", userParams.get("accesstoken"));

					deposit_url = URLEncoder.encode(deposit_url, "UTF-8");
					map.put(REDIRECT_URL, deposit_url);
					map.put("sign", SignUtils.getSign(context, map));

					urls = webUtil.connectUrl(urls, map);
					Print.out("urls: " + urls);

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Posted to the main thread because WebView methods must run there. It runs even
				// after an exception and loads whatever urls holds at that point.
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						webView.addJavascriptInterface(new JsInterface(), "android");
						webView.setWebChromeClient(new MyWebChromeClient());
						webView.setWebViewClient(new MyWebViewClient());
						webView.setFocusable(true);
						webView.setFocusableInTouchMode(true);

						webView.setVerticalScrollBarEnabled(false);
						webView.setHorizontalScrollBarEnabled(false);

						String game = getString(RHelper.getStringResIDByName(
								context, "com_7725_sdkProtocolGame"));
						// Only the daojianol game gets an initial scale of 80 percent.
						if (game.equals("daojianol")) {
							webView.setInitialScale(80);
						}

						WebSettings webSettings = webView.getSettings();
						webSettings.setBuiltInZoomControls(false);
						webSettings.setSupportZoom(false);
						webSettings
								.setRenderPriority(WebSettings.RenderPriority.HIGH);

						webView.loadUrl(urls);
					}
				});

			}
		}).start();

	}

	/**
	 * Replaces page alerts with a non-cancelable dialog, and result.confirm is called at once, so
	 * the page script continues before the user answers. On confirmation, a message containing the
	 * deposit-success text closes the screen and the listed failure texts reload the start URL.
	 * Any other text only closes the dialog.
	 */
	public class MyWebChromeClient extends WebChromeClient {

		AlertDialog alertDialog;

		@Override
		public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {

			alertDialog = new AlertDialog.Builder(context)
					.setMessage(message)
					.setPositiveButton(context.getString(RHelper.getStringResIDByName(context, "p7725_sdk_text_sure")),
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int which) {
									alertDialog.dismiss();
									if (message.trim().contains("儲值成功")) {
										finish();

									} else if (message.trim().contains("儲值失敗")
											|| message.trim().contains("儲值錯誤")
											|| message.trim().equalsIgnoreCase("PIN format incorrect .")
											|| message.trim().equalsIgnoreCase("請輸入正確的上線密碼")) {

										showDepositsUrl();
									}

								}
							}).create();
			alertDialog.setCancelable(false);
			alertDialog.show();
			result.confirm();
			Log.d(getClass().getSimpleName(), "onJsAlert url : " + url);
			return true;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// Mirrors the page loading progress, 0 to 100, in the inherited bar.
			bar.setProgress(newProgress);
		}

	}

	/**
	 * Clears history and cache before reloading, so back navigation and cached pages from the
	 * failed attempt are dropped.
	 */
	private void showDepositsUrl() {
		webView.clearHistory();
		webView.clearCache(true);
		webView.loadUrl(urls);
	}

	private class MyWebViewClient extends WebViewClient {

		/**
		 * Every link, whatever its scheme, is loaded inside this view instead of another app;
		 * returning true tells WebView the load was handled.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
			view.loadUrl(url);
			Log.d(getClass().getSimpleName(), "shouldOverrideUrlLoading url : " + url);

			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			finishUrl = url;
		}

		/**
		 * Any load error swaps in the bundled error page, which becomes finishUrl once it finishes
		 * loading.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			view.loadUrl("file:///android_asset/html/error/error.html");
		}

	}

	/**
	 * Only the view with id 1008 is handled. If the last loaded page contains 7725 and not step,
	 * the screen closes. Otherwise, including before any page has finished, history and cache are
	 * cleared and the start URL reloads; for example, a finishUrl ending in step2 reloads.
	 */
	@Override
	public void onClick(View v) {
		 switch (v.getId()) {
		
			case 1008:
				
				if (finishUrl != null && !finishUrl.contains("step")
						&& finishUrl.contains("7725")) {
					finish();
				} else {
					webView.clearHistory();
					webView.clearCache(true);
					webView.loadUrl(urls);
				}

				break;

			default:
			 break;
		 }
	}

	/**
	 * 
	 * @param remark
	 *            扩展参数
	 * @param requestCode
	 * @param activity
	 * @param info
	 * @param extra
	 * @param flag
	 *            绑定成功后的处理 ： 1 直接结束页面  0 继续显示充值页面
	 * @param isItemShop
	 *            商城类型ture 道具购买 false 金钱购买 null 支付页面
	 */
	public static void pay(String remark, int requestCode, Activity activity, String info,
			String extra, int flag, Boolean isItemShop) {

		// Returns silently when nobody is logged in. A missing server id, role id or role name
		// each shows its own toast and stops before any activity starts.
		if (!UserDeclare.isLogin(activity)) {
			return;
		}

		final ArrayList<String> list = new ArrayList<String>();

		String serverid = UserDeclare.getUser(activity).getServerid();
		if (serverid == null || serverid.equals("")) {
			Toasts.makeText(activity,
					activity.getString(RHelper.getStringResIDByName(activity, "p7725_sdk_text_no_serverid")));
			return;
		}

		String roleid = UserDeclare.getUser(activity).getRoleid();
		if (roleid == null || roleid.equals("")) {
			Toasts.makeText(activity,
					activity.getString(RHelper.getStringResIDByName(activity, "p7725_sdk_text_no_roleid")));
			return;
		}

		String rolename = UserDeclare.getUser(activity).getRolename();
		if (rolename == null || rolename.equals("")) {
			Toasts.makeText(activity,
					activity.getString(RHelper.getStringResIDByName(activity, "p7725_sdk_text_no_role")));
			return;
		}

		// The order must match showWeb's reads. remark is added only when non-empty, so a null
		// remark from payMent leaves five entries.
		list.add(UserDeclare.getUser(activity).getServerid());
		list.add(UserDeclare.getUser(activity).getRolename());
		list.add(UserDeclare.getUser(activity).getRoleid());
		list.add(info);
		list.add(extra);
		if (!TextUtils.isEmpty(remark)) {
			list.add(remark);
		}

		Intent intent = new Intent(activity, DepositsActivity.class);
		intent.putExtra(PARAMS, list);
		intent.putExtra(BINDING_FLAG, flag);

		// The initial -1 is always overwritten: true gives CARD (2), false gives MONEY (1), and
		// null gives PAYMENT (3).
		int shopType = -1;

		if (isItemShop != null) {
			if (isItemShop) {
				shopType = ShopType.CARD.getIndex();
			} else {
				shopType = ShopType.MONEY.getIndex();
			}
		} else {
			shopType = ShopType.PAYMENT.getIndex();
		}

		intent.putExtra(ITEM_SHOP, shopType);
		// requestCode -1 starts without a result; any other code lets the caller receive RESULT_OK
		// from finish.
		if (requestCode == -1) {
			activity.startActivity(intent);
		} else {
			activity.startActivityForResult(intent, requestCode);
		}
	}

	/**
	 * The shorter overloads fill in defaults in a chain: an empty remark, requestCode -1, the
	 * money shop and BINDING_DEFAULT. pay(Activity) uses empty info and extra with BINDING_FINISH.
	 */
	public static void pay(int requestCode, Activity activity, String info,
			String extra, int flag, boolean isItemShop) {
		pay("", requestCode, activity, info, extra, flag, isItemShop);
	}

	public static void pay(Activity activity, String info, String extra,
			int flag, boolean isItemShop) {
		pay(-1, activity, info, extra, flag, isItemShop);
	}

	public static void pay(Activity activity, String info, String extra, int flag) {
		pay(activity, info, extra, flag, false);
	}

	public static void pay(Activity activity, String info, String extra) {
		pay(activity, info, extra, BINDING_DEFAULT);
	}

	public static void pay(Activity activity) {
		pay(activity, "", "", BINDING_FINISH);
	}

	/**
	 * Opens the payment page type with BINDING_DEFAULT; the short form passes a null remark and
	 * requestCode -1.
	 */
	public static void payMent(String remark, int requestCode,
			Activity activity, String info, String extra) {
		pay(remark, requestCode, activity, info, extra, BINDING_DEFAULT, null);
	}

	public static void payMent(Activity activity, String info, String extra) {
		pay(null, -1, activity, info, extra, BINDING_DEFAULT, null);
	}

	/**
	 * Every close, including those from page scripts, alerts and binding, reports RESULT_OK.
	 */
	@Override
	public void finish() {
		setResult(RESULT_OK);
		super.finish();
	}
}
