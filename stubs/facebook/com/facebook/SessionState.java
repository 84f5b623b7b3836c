/*
 * Stand-in of the Facebook SDK: the states of a stand-in Session.
 */
package com.facebook;

/**
 * The SDK also has OPENING, CLOSED_LOGIN_FAILED and other states.
 */
public enum SessionState {
	/** made, not opened yet */
	CREATED,
	/** signed in as the stand-in account */
	OPENED,
	/** closed, its token cleared */
	CLOSED
}
