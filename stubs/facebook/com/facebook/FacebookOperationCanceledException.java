/*
 * Stand-in of the Facebook SDK: the error that a stand-in dialog completes with when the user
 * cancels it.
 */
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {

	private static final long serialVersionUID = 1L;

	public FacebookOperationCanceledException(String message) {
		super(message);
	}
}
