/*
 * Parses one purchase's JSON into fixed fields at construction and keeps the raw JSON and its
 * signature beside them. Missing keys never throw: optString gives an empty string and optLong and
 * optInt give 0, so only text that is not a JSON object throws JSONException.
 */
package com.solvemex.gamesdk.util.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一笔购买：INAPP_PURCHASE_DATA 的 JSON 和它的签名
 */
public class Purchase {
	final String mOrderId;
	final String mSku;
	final long mPurchaseTime;
	final int mPurchaseState;
	final String mDeveloperPayload;
	final String mToken;
	final String mOriginalJson;
	final String mSignature;

	public Purchase(String json, String signature) throws JSONException {
		JSONObject o = new JSONObject(json);
		mOrderId = o.optString("orderId");
		mSku = o.optString("productId");
		mPurchaseTime = o.optLong("purchaseTime");
		mPurchaseState = o.optInt("purchaseState");
		mDeveloperPayload = o.optString("developerPayload");
		mToken = o.optString("purchaseToken");
		// The raw text is kept exactly as passed in, not rebuilt from the parsed object, so
		// getOriginalJson returns the same characters the signature was made over.
		mOriginalJson = json;
		mSignature = signature;
	}

	public String getOrderId() {
		return mOrderId;
	}

	public String getSku() {
		return mSku;
	}

	public long getPurchaseTime() {
		return mPurchaseTime;
	}

	public int getPurchaseState() {
		return mPurchaseState;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}
}
