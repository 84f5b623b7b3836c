/*
 * Adds start, pause, stop and resume callbacks to the general event listener.
 */
package com.solvemex.gamesdk;

public interface ILoginSDKEventsListener extends ITopSDKEventsListener {

	public void onStart();
	
	public void onPause();

	public void onStop();

	public void onResume();
}
