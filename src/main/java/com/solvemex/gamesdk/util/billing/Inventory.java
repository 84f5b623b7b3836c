/*
 * Keeps product details and owned purchases in two maps keyed by sku; both getters return null for
 * an sku never stored, and the maps are package-visible so only this package can fill them.
 */
package com.solvemex.gamesdk.util.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * 查询结果：商品详情和已拥有（未消耗）的购买，以 sku 为键
 */
public class Inventory {
	final Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
	final Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	public SkuDetails getSkuDetails(String sku) {
		return mSkuMap.get(sku);
	}

	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}
}
