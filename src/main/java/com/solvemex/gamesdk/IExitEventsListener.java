/*
 * Callback that ExitActivity calls after the game has exited normally.
 */
package com.solvemex.gamesdk;

/**
 *	退出游戏回调
 */
public interface IExitEventsListener {
	
	public void onExitEventDispatch();
}
