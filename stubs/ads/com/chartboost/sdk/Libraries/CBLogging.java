/*
 * Stand-in for the Chartboost SDK's logging levels, not the real library: only the level that
 * the SDK sets.
 */
package com.chartboost.sdk.Libraries;

public class CBLogging
{
	public enum Level
	{
		ALL
	}
}
