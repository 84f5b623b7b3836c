/*
 * Holds one purchase order: amounts, currency, item, the game's server and role, the store's
 * signature and signed data, and the key the server checks the order with. The constructor fills
 * in only sid, and the caller sets every other field one by one afterwards. toString flattens all
 * fields into a single string so the order can be stored and rebuilt later, so changing its names,
 * order or separators changes the stored form.
 */
package com.solvemex.gamesdk.entity;

import android.content.Context;

/**
 * 订单. toString gives the form that OrderLose.parseOrder reads back, so that an order kept in
 * the database can be sent again.
 */
public class Order {

	private String agentMoney;
	private String agentOrder;
	private String amount;
	private String callbackInfo;
	private String creatTime;
	private String currency;
	private String description;
	private String game;
	private String glod;
	private String itemType;
	private String key;
	private String oid;
	/**
	 * The only numeric field: it stays 0 until set and prints as a number, never as null.
	 */
	private long payTime;
	private String role;
	private String server;
	private String sid;
	private String signature;
	private String signedData;
	private String sku;
	private String userName;

	/**
	 * The order carries the session id that the runtime conf gave (kept in the "cof" preferences).
	 */
	public Order(Context context) {
		// The stored value is null when no session id has been saved, and sid then prints as null;
		// a null context throws here.
		sid = context.getSharedPreferences("cof", Context.MODE_PRIVATE).getString("session_id", null);
	}

	public String getAgentMoney() {
		return agentMoney;
	}

	public void setAgentMoney(String agentMoney) {
		this.agentMoney = agentMoney;
	}

	public String getAgentOrder() {
		return agentOrder;
	}

	public void setAgentOrder(String agentOrder) {
		this.agentOrder = agentOrder;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getCallbackInfo() {
		return callbackInfo;
	}

	public void setCallbackInfo(String callbackInfo) {
		this.callbackInfo = callbackInfo;
	}

	public String getCreatTime() {
		return creatTime;
	}

	public void setCreatTime(String creatTime) {
		this.creatTime = creatTime;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * game, key, sid and userName have setters but no plain getters, so their values leave the
	 * object only through toString, and key also through getVerifykey.
	 */
	public void setGame(String game) {
		this.game = game;
	}

	public String getGlod() {
		return glod;
	}

	public void setGlod(String glod) {
		this.glod = glod;
	}

	public String getItemType() {
		return itemType;
	}

	public void setItemType(String itemType) {
		this.itemType = itemType;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getOid() {
		return oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public long getPayTime() {
		return payTime;
	}

	public void setPayTime(long payTime) {
		this.payTime = payTime;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getSignedData() {
		return signedData;
	}

	public void setSignedData(String signedData) {
		this.signedData = signedData;
	}

	public String getSku() {
		return sku;
	}

	public void setSku(String sku) {
		this.sku = sku;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * The key that the server checks the order with.
	 */
	public String getVerifykey() {
		return key;
	}

	/**
	 * name===value pairs joined by ",,,", in the order that OrderLose.parseOrder reads them.
	 */
	@Override
	public String toString() {
		// With only amount set to 9.99 and currency to USD, the text begins
		// agentMoney===null,,,agentOrder===null,,,amount===9.99; every other unset string field
		// shows null and payTime shows 0.
		return "agentMoney===" + agentMoney + ",,,agentOrder===" + agentOrder
				+ ",,,amount===" + amount + ",,,callbackInfo===" + callbackInfo
				+ ",,,creatTime===" + creatTime + ",,,currency===" + currency
				+ ",,,description===" + description + ",,,game===" + game
				+ ",,,glod===" + glod + ",,,itemType===" + itemType
				+ ",,,key===" + key + ",,,oid===" + oid
				+ ",,,payTime===" + payTime + ",,,role===" + role
				+ ",,,server===" + server + ",,,sid===" + sid
				+ ",,,signature===" + signature + ",,,signedData===" + signedData
				+ ",,,sku===" + sku + ",,,userName===" + userName;
	}
}
