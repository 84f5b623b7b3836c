/*
 * Small working replacement of the download library's entry point: it hands a game's download on
 * to Android's DownloadManager, or opens the store page of a game that has only a package name.
 */
package com.p7725.downloadmanager.common;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.p7725.downloadmanager.entity.Game;

public class Common {

	/**
	 * Enqueues the game's link titled with its name; without a link, opens
	 * market://details?id=<package name>. A game with neither is left alone.
	 */
	public static void startDownload(Context context, Game game) {
		if (!TextUtils.isEmpty(game.getLink())) {
			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(game.getLink()));
			request.setTitle(game.getName());
			DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
			manager.enqueue(request);
		} else if (!TextUtils.isEmpty(game.getPackage_name())) {
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + game.getPackage_name()));
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
		}
	}
}
