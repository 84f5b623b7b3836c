/*
 * Stand-in of the Facebook SDK: the error that a stand-in dialog completes with.
 */
package com.facebook;

public class FacebookException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public FacebookException(String message) {
		super(message);
	}
}
