package com.solvemex.gamesdk.thirdPartySDK;

import android.content.Intent;

/**
 * Airpush广告接收器应该继承的接口
 */
public interface IAirPushAdvertisementTracker {
	/**
	 * 跟踪安装来源
	 * @param intent
	 */
	void trackerInstall(Intent intent);
}
