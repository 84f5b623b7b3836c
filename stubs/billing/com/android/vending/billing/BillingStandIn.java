/*
 * Stand-in for Google Play's billing service (package com.android.vending), for tests: it is no store and
 * takes no money. It answers unpaid: details only for the products that a test puts on it (addProduct),
 * nothing owned, and a buy intent whose result ends cancelled. Only a test's own call (payNextBuy) makes
 * the next buy pay: that result then carries the purchase data (orderId, productId, purchaseTime,
 * purchaseState 0, the payload given, purchaseToken) and a digest in place of Play's signature; the
 * purchase is owned until consumePurchase takes it back by its token.
 * The buy intent's PendingIntent wraps an Intent whose extras are the whole result of the buy screen:
 * EXTRA_RESULT_CODE (Activity.RESULT_OK or RESULT_CANCELED), RESPONSE_CODE and, when paid,
 * INAPP_PURCHASE_DATA and INAPP_DATA_SIGNATURE. A test hands that Intent back as the result data.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingStandIn extends Service {
	/** Extra of the wrapped buy Intent: the result code that the buy screen ends with. */
	public static final String EXTRA_RESULT_CODE = "STAND_IN_RESULT_CODE";

	private static final Map<String, String> products = new LinkedHashMap<String, String>();
	/** purchaseToken -> {sku, purchase data, signature} of what is owned and not consumed */
	private static final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();
	private static boolean payNext;
	private static int buys;

	/** Test-only: offers sku at price (as Play shows it, e.g. "NT$30"). */
	public static synchronized void addProduct(String sku, String price) {
		products.put(sku, price);
	}

	/** Test-only: the next buy pays instead of ending cancelled. */
	public static synchronized void payNextBuy() {
		payNext = true;
	}

	/** Test-only: no products, nothing owned, unpaid. */
	public static synchronized void reset() {
		products.clear();
		owned.clear();
		payNext = false;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new Billing(this);
	}

	private static class Billing extends IInAppBillingService.Stub {
		private final Context context;

		Billing(Context context) {
			this.context = context;
		}

		@Override
		public int isBillingSupported(int apiVersion, String packageName, String type) {
			// Any type but "inapp" gets 3 (billing unavailable) here, whereas Play answers 0 for
			// "subs" on devices that support subscriptions.
			return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
		}

		@Override
		public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
			ArrayList<String> details = new ArrayList<String>();
			ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
			synchronized (BillingStandIn.class) {
				for (String sku : skus == null ? new ArrayList<String>() : skus) {
					if (products.containsKey(sku)) {
						// The details hold only productId, type, price, title and description,
						// with the sku as title and description. Play's details also carry
						// price_amount_micros and price_currency_code. The type asked for is
						// ignored.
						details.add(json("productId", sku, "type", "inapp", "price", products.get(sku),
								"title", sku, "description", sku).toString());
					}
				}
			}
			Bundle answer = response(0);
			answer.putStringArrayList("DETAILS_LIST", details);
			return answer;
		}

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
				String developerPayload) {
			Intent result = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending");
			int buy;
			synchronized (BillingStandIn.class) {
				if (!products.containsKey(sku)) {
					return response(4);
				}
				for (String[] purchase : owned.values()) {
					if (purchase[0].equals(sku)) {
						return response(7);
					}
				}
				buy = ++buys;
				if (payNext) {
					payNext = false;
					String token = UUID.randomUUID().toString();
					JSONObject data = json("orderId", "STANDIN." + buy, "packageName", packageName,
							"productId", sku, "purchaseTime", System.currentTimeMillis(), "purchaseState", 0,
							"developerPayload", developerPayload, "purchaseToken", token);
					String[] purchase = { sku, data.toString(), digest(data.toString()) };
					owned.put(token, purchase);
					result.putExtra(EXTRA_RESULT_CODE, Activity.RESULT_OK).putExtra("RESPONSE_CODE", 0)
							.putExtra("INAPP_PURCHASE_DATA", purchase[1])
							.putExtra("INAPP_DATA_SIGNATURE", purchase[2]);
				} else {
					result.putExtra(EXTRA_RESULT_CODE, Activity.RESULT_CANCELED).putExtra("RESPONSE_CODE", 1);
				}
			}
			Bundle answer = response(0);
			answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, buy, result,
					PendingIntent.FLAG_IMMUTABLE));
			return answer;
		}

		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
			ArrayList<String> skus = new ArrayList<String>();
			ArrayList<String> data = new ArrayList<String>();
			ArrayList<String> signatures = new ArrayList<String>();
			synchronized (BillingStandIn.class) {
				// Every owned purchase is listed whatever type is asked for, and the continuation
				// token is ignored, with none returned; Play lists only purchases of the asked
				// type.
				for (String[] purchase : owned.values()) {
					skus.add(purchase[0]);
					data.add(purchase[1]);
					signatures.add(purchase[2]);
				}
			}
			Bundle answer = response(0);
			answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
			answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
			answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
			return answer;
		}

		@Override
		public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
			synchronized (BillingStandIn.class) {
				return owned.remove(purchaseToken) != null ? 0 : 8;
			}
		}
	}

	private static Bundle response(int code) {
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", code);
		return bundle;
	}

	private static JSONObject json(Object... pairs) {
		JSONObject object = new JSONObject();
		try {
			for (int i = 0; i < pairs.length; i += 2) {
				object.put((String) pairs[i], pairs[i + 1]);
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return object;
	}

	/** SHA-256 of the purchase data in Base64; it only stands where Play's signature would be. */
	private static String digest(String text) {
		try {
			byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
			return Base64.encodeToString(hash, Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
