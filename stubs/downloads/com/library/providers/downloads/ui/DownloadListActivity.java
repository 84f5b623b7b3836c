/*
 * Small working replacement of the download library's list screen: it lists every download that
 * Android's DownloadManager holds as "title — status".
 */
package com.library.providers.downloads.ui;

import java.util.ArrayList;

import android.app.Activity;
import android.app.DownloadManager;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class DownloadListActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ArrayList<String> lines = new ArrayList<String>();
		DownloadManager manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
		Cursor cursor = manager.query(new DownloadManager.Query());
		if (cursor != null) {
			int title = cursor.getColumnIndex(DownloadManager.COLUMN_TITLE);
			int status = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
			while (cursor.moveToNext()) {
				lines.add(cursor.getString(title) + " — " + statusText(cursor.getInt(status)));
			}
			cursor.close();
		}
		ListView listView = new ListView(this);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, lines));
		setContentView(listView);
	}

	private static String statusText(int status) {
		switch (status) {
		case DownloadManager.STATUS_RUNNING:
			return "下載中";
		case DownloadManager.STATUS_PAUSED:
			return "已暫停";
		case DownloadManager.STATUS_SUCCESSFUL:
			return "已完成";
		case DownloadManager.STATUS_FAILED:
			return "失敗";
		default:
			return "等待中";
		}
	}
}
