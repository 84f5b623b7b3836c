/*
 * Wraps the Play billing service for in-app items. startSetup must run first and succeed, since it
 * binds the service and stores it in mService, which the query, purchase and consume calls expect
 * to be set. Queries and consumes run on new background threads and report through the main-thread
 * handler. A purchase goes through the caller's Activity and comes back only when that Activity
 * passes its onActivityResult to handleActivityResult. dispose releases the binding and drops any
 * pending purchase listener.
 */
package com.solvemex.gamesdk.util.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Google Play 应用内购买（billing API v3）：绑定 com.android.vending 的支付服务，
 * 查询商品和已拥有的购买，发起购买，处理购买结果，消耗商品
 */
public class IabHelper {
	/**
	 * Codes from 0 up come from the billing service itself; the negative codes are made here for
	 * failures on this side.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	public static final int IABHELPER_MISSING_TOKEN = -1007;
	public static final int IABHELPER_UNKNOWN_ERROR = -1008;

	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";
	private static final String RESPONSE_CODE = "RESPONSE_CODE";

	private final Context mContext;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	/** 应用的公钥（Base64），保存在此 */
	private final String mSignatureBase64;
	private boolean mDebugLog;
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;
	/**
	 * Request code of the purchase in flight, matched in handleActivityResult.
	 */
	private int mRequestCode;
	/**
	 * Non-null only while a purchase started by launchPurchaseFlow awaits its result; cleared once
	 * that result is handled, on a send failure, or by dispose.
	 */
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context ctx, String base64PublicKey) {
		// The application context is kept so the binding does not hold on to a passed Activity.
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	/**
	 * 绑定支付服务；没有服务可绑定时结果为 3（billing unavailable），在主线程回调
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		final ServiceConnection conn = new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder service) {
				// Runs on the main thread once the binding is made, so the setup result is
				// reported from here rather than from startSetup.
				mService = IInAppBillingService.Stub.asInterface(service);
				IabResult result;
				if (mService == null) {
					result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
				} else {
					try {
						// Any non-zero answer from isBillingSupported is passed on unchanged as
						// the result code.
						int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
						result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "In-app billing v3 not supported.");
					} catch (RemoteException e) {
						result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
					}
				}
				logDebug("Setup: " + result);
				listener.onIabSetupFinished(result);
			}

			public void onServiceDisconnected(ComponentName name) {
				// Only the service is dropped; mServiceConn stays, so dispose still unbinds it.
				mService = null;
			}
		};
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		boolean bound = false;
		try {
			// bindService may throw SecurityException; both that and a false return mean billing
			// is unavailable.
			bound = mContext.bindService(intent, conn, Context.BIND_AUTO_CREATE);
		} catch (SecurityException e) {
			logDebug("bindService: " + e);
		}
		if (bound) {
			mServiceConn = conn;
		} else {
			// Posted, not called directly, so the listener always runs on the main thread after
			// startSetup returns, as it does on success.
			post(new Runnable() {
				public void run() {
					listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
				}
			});
		}
	}

	/**
	 * 在后台线程查询已拥有的购买和 moreSkus 的商品详情，在主线程回调
	 */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener, final List<String> moreSkus) {
		// Read once on the calling thread, so the worker uses the service as it was when the query
		// began, even if dispose clears the field.
		final IInAppBillingService service = mService;
		new Thread(new Runnable() {
			public void run() {
				Inventory inv = new Inventory();
				int response;
				try {
					response = queryPurchases(service, inv);
					if (response == BILLING_RESPONSE_RESULT_OK) {
						// Details are asked for only after the owned purchases load, so every
						// owned sku is included in the details query.
						response = querySkuDetails(service, inv, moreSkus);
					}
				} catch (RemoteException e) {
					response = IABHELPER_REMOTE_EXCEPTION;
				} catch (JSONException e) {
					response = IABHELPER_BAD_RESPONSE;
				}
				final IabResult result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Inventory refresh successful." : "Error refreshing inventory.");
				// On any failure the listener gets a null inventory, never a partial one.
				final Inventory answer = result.isSuccess() ? inv : null;
				post(new Runnable() {
					public void run() {
						listener.onQueryInventoryFinished(result, answer);
					}
				});
			}
		}).start();
	}

	private int queryPurchases(IInAppBillingService service, Inventory inv) throws RemoteException, JSONException {
		String continueToken = null;
		// Pages through owned items: each reply may carry a continuation token, and the loop asks
		// again with it until the token is empty.
		do {
			Bundle owned = service.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
			int response = getResponseCode(owned);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				return response;
			}
			ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			// The two lists pair up by index, so unequal lengths cannot be matched, and the whole
			// query fails.
			if (data == null || signatures == null || data.size() != signatures.size()) {
				return IABHELPER_BAD_RESPONSE;
			}
			for (int i = 0; i < data.size(); i++) {
				Purchase purchase = new Purchase(data.get(i), signatures.get(i));
				// Keyed by sku, so a later entry for the same sku replaces an earlier one.
				inv.mPurchaseMap.put(purchase.getSku(), purchase);
			}
			continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
		} while (!TextUtils.isEmpty(continueToken));
		return BILLING_RESPONSE_RESULT_OK;
	}

	private int querySkuDetails(IInAppBillingService service, Inventory inv, List<String> moreSkus) throws RemoteException, JSONException {
		// Owned skus come first, then any moreSkus not already there: owned [a] with moreSkus [a,
		// b] asks for [a, b].
		ArrayList<String> skus = new ArrayList<String>(inv.mPurchaseMap.keySet());
		if (moreSkus != null) {
			for (String sku : moreSkus) {
				if (!skus.contains(sku)) {
					skus.add(sku);
				}
			}
		}
		// With nothing to ask for, the service is not called and the query still succeeds.
		if (skus.isEmpty()) {
			return BILLING_RESPONSE_RESULT_OK;
		}
		Bundle query = new Bundle();
		query.putStringArrayList("ITEM_ID_LIST", skus);
		Bundle answer = service.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
		ArrayList<String> details = answer.getStringArrayList("DETAILS_LIST");
		// A missing list with an OK or absent response code still counts as a bad answer, -1002.
		if (details == null) {
			int response = getResponseCode(answer);
			return response != BILLING_RESPONSE_RESULT_OK ? response : IABHELPER_BAD_RESPONSE;
		}
		for (String json : details) {
			SkuDetails d = new SkuDetails(ITEM_TYPE_INAPP, json);
			inv.mSkuMap.put(d.getSku(), d);
		}
		return BILLING_RESPONSE_RESULT_OK;
	}

	/**
	 * 取得带 payload 的购买 Intent 并启动它，结果经 handleActivityResult 交给 listener
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		IabResult failure;
		try {
			// extraData travels with the purchase as its developer payload.
			Bundle buy = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			int response = getResponseCode(buy);
			if (response == BILLING_RESPONSE_RESULT_OK) {
				PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
				// Stored before the purchase screen starts, because its result can arrive only
				// through handleActivityResult.
				mRequestCode = requestCode;
				mPurchaseListener = listener;
				// The trailing zeros are the fill-in intent's flags mask, flag values and extra
				// flags, none of which are used.
				act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				return;
			}
			failure = new IabResult(response, "Unable to buy item.");
		} catch (IntentSender.SendIntentException e) {
			mPurchaseListener = null;
			failure = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
		} catch (RemoteException e) {
			failure = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow.");
		}
		logDebug("Purchase: " + failure);
		// Failures here are reported synchronously on the caller's thread, unlike query and
		// consume results.
		listener.onIabPurchaseFinished(failure, null);
	}

	/**
	 * 处理购买界面的结果；不是 launchPurchaseFlow 的请求时返回 false
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other request code, or a result arriving after the listener was cleared, is left to
		// the caller's own handling.
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before reporting, so the same result cannot be delivered twice.
		mPurchaseListener = null;
		IabResult result;
		Purchase purchase = null;
		// Checked in this order: a cancel wins even when data is present, then missing data, then
		// any result other than OK.
		if (resultCode == Activity.RESULT_CANCELED) {
			result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
		} else if (data == null) {
			result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result.");
		} else if (resultCode != Activity.RESULT_OK) {
			result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
		} else {
			// A missing RESPONSE_CODE extra counts as OK, through getResponseCode.
			int response = getResponseCode(data.getExtras());
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			if (response != BILLING_RESPONSE_RESULT_OK) {
				result = new IabResult(response, "Problem purchasing item.");
			} else if (purchaseData == null || signature == null) {
				result = new IabResult(IABHELPER_UNKNOWN_ERROR, "IAB returned null purchaseData or dataSignature.");
			} else {
				try {
					purchase = new Purchase(purchaseData, signature);
					result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success.");
				} catch (JSONException e) {
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
				}
			}
		}
		logDebug("Purchase: " + result);
		listener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	/**
	 * 在后台线程以购买的 token 消耗它，在主线程回调
	 */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		final IInAppBillingService service = mService;
		new Thread(new Runnable() {
			public void run() {
				IabResult result;
				// A purchase without a token is reported as -1007 without calling the service.
				if (TextUtils.isEmpty(purchase.mToken)) {
					result = new IabResult(IABHELPER_MISSING_TOKEN, "Purchase is missing token for sku " + purchase.getSku());
				} else {
					try {
						int response = service.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.mToken);
						result = new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK ? "Successful consume of sku " : "Error consuming sku ") + purchase.getSku());
					} catch (RemoteException e) {
						result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming sku " + purchase.getSku());
					}
				}
				final IabResult answer = result;
				post(new Runnable() {
					public void run() {
						listener.onConsumeFinished(purchase, answer);
					}
				});
			}
		}).start();
	}

	/** 解除绑定 */
	public void dispose() {
		// unbindService throws IllegalArgumentException for a connection the system no longer
		// holds; that is only logged.
		if (mServiceConn != null) {
			try {
				mContext.unbindService(mServiceConn);
			} catch (IllegalArgumentException e) {
				logDebug("unbindService: " + e);
			}
		}
		// After this the helper needs startSetup again before any other call.
		mServiceConn = null;
		mService = null;
		mPurchaseListener = null;
	}

	private static int getResponseCode(Bundle b) {
		// An absent code counts as OK, a number of any type is narrowed to int, and anything else
		// is -1002: a Long 0 gives 0, a String gives -1002.
		Object o = b == null ? null : b.get(RESPONSE_CODE);
		if (o == null) {
			return BILLING_RESPONSE_RESULT_OK;
		}
		return o instanceof Number ? ((Number) o).intValue() : IABHELPER_BAD_RESPONSE;
	}

	private void post(Runnable r) {
		// Query and consume results and the setup failure reach the main thread through here.
		mMainHandler.post(r);
	}

	private void logDebug(String msg) {
		// Messages are logged only after enableDebugLogging(true).
		if (mDebugLog) {
			Log.d("IabHelper", msg);
		}
	}
}
