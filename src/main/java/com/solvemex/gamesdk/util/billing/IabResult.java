/*
 * Holds the outcome of one billing operation as a code and a message; only a code equal to
 * IabHelper.BILLING_RESPONSE_RESULT_OK counts as success, and every other code, negative ones
 * included, is a failure.
 */
package com.solvemex.gamesdk.util.billing;

/**
 * Google Play 支付操作的结果：响应码（0 为成功，负数为 IabHelper 自身的错误）和说明
 */
public class IabResult {
	private final int mResponse;
	private final String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public int getResponse() {
		return mResponse;
	}

	public boolean isSuccess() {
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + mMessage + " (response: " + mResponse + ")";
	}
}
