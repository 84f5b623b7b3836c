/*
 * Receives SDK events as an int event code together with an Intent.
 */
package com.solvemex.gamesdk;

import android.content.Intent;

public interface ITopSDKEventsListener {

	public void onEventDispatch(int event, Intent data);

}
