/*
 * Holds a daily notice: its clock time both as text and as hour and monute numbers, plus title,
 * content and image; the fields are public, and nothing keeps time in step with hour and monute.
 */
package com.solvemex.gamesdk.entity;

import java.io.Serializable;

/**
 * 每日通知: the clock time from the runtime conf and the notice that clock_url gives.
 */
public class Notices implements Serializable {

	private static final long serialVersionUID = 1L;

	/** "HH:mm" */
	public String time;
	public int hour;
	public int monute;
	public String title;
	public String content;
	public String image;
}
