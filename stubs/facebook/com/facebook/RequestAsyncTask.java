/*
 * Stand-in of the Facebook SDK: a Graph request on its way. The answer is posted on the main
 * Looper and delivered there; a task cancelled before that answers nothing.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

public class RequestAsyncTask {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private volatile boolean cancelled;
	private volatile boolean done;

	private final Runnable answer;

	RequestAsyncTask(final Request request) {
		answer = new Runnable() {
			@Override
			public void run() {
				if (!cancelled) {
					done = true;
					request.deliver();
				}
			}
		};
		handler.post(answer);
	}

	/**
	 * Stops the answer from being delivered.
	 * 
	 * @return false when it was already delivered or cancelled
	 */
	public boolean cancel(boolean mayInterruptIfRunning) {
		boolean stopped = !cancelled && !done;
		cancelled = true;
		handler.removeCallbacks(answer);
		return stopped;
	}

	public boolean isCancelled() {
		return cancelled;
	}
}
