/*
 * Stand-in of the Facebook SDK: the HTTP method of a Graph request. The stand-in answers reads.
 */
package com.facebook;

public enum HttpMethod {
	GET, POST, DELETE
}
