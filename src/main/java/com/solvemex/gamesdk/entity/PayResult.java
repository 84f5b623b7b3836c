/*
 * Holds a payment server's reply: an int code, a message and a field named a. All three have
 * setters, only code and message have getters, and toString prints all three; code stays 0 until
 * set.
 */
package com.solvemex.gamesdk.entity;

import java.io.Serializable;

/**
 * 支付服务器的返回结果
 */
public class PayResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private String a;
	private int code;
	private String message;

	public void setA(String a) {
		this.a = a;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		return "PayResult [a=" + a + ", code=" + code + ", message=" + message + "]";
	}
}
