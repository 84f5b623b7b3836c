/*
 * Parses one product-details JSON object into sku, type, price and description at construction;
 * absent keys become empty strings, and text that is not a JSON object throws JSONException.
 */
package com.solvemex.gamesdk.util.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情，由 getSkuDetails 返回的 JSON 得出
 */
public class SkuDetails {
	private final String mSku;
	private final String mType;
	private final String mPrice;
	private final String mDescription;

	public SkuDetails(String itemType, String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		mSku = o.optString("productId");
		// The JSON's own type wins, and itemType is used only when that key is absent, e.g. no
		// "type" key with itemType "inapp" gives "inapp".
		mType = o.optString("type", itemType);
		mPrice = o.optString("price");
		mDescription = o.optString("description");
	}

	public String getSku() {
		return mSku;
	}

	public String getType() {
		return mType;
	}

	public String getPrice() {
		return mPrice;
	}

	public String getDescription() {
		return mDescription;
	}
}
