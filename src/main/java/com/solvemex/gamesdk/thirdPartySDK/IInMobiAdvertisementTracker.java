package com.solvemex.gamesdk.thirdPartySDK;

import android.content.Intent;

/**
 * InMobi广告接收器应该继承的接口
 */
public interface IInMobiAdvertisementTracker {
	/**
	 * 跟踪安装来源
	 * @param intent
	 */
	void trackerInstall(Intent intent);
}
