/*
 * Stand-in of the Facebook SDK: the Graph answer for a user ("/me").
 */
package com.facebook.model;

/**
 * The SDK's GraphUser also has getName, getLink and other getters.
 */
public interface GraphUser extends GraphObject {

	/**
	 * @return the user's "id", or null without one
	 */
	String getId();
}
