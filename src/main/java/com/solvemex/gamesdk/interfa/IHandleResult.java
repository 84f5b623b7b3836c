/*
 * Contract for handing a result Message to another party to process.
 */
package com.solvemex.gamesdk.interfa;

import android.os.Message;

public interface IHandleResult {
	/**
	 * 抛给别人执行
	 * @param msg
	 */	
	public void postResult(Message msg);
}
