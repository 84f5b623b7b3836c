package com.solvemex.gamesdk.thirdPartySDK;

/**
 * 支付跟踪接口
 */
public interface IMobilePaymentTracker{
	
	/**
	 * 跟踪支付状态
	 * @param price
	 * @param orderName
	 * @param orderID
	 */
	void paymentTrackPurchases(Double price,String orderName,String orderID);
}
