/*
 * Turns a picked uri into a filesystem path by its scheme and authority. File uris give their path
 * directly. Document uris from the external storage and media providers are mapped through their
 * document id. Other content uris are looked up by their data column, and anything else yields
 * null.
 */
package com.solvemex.gamesdk.util;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * The file path behind a picked file's uri.
 */
public class RealFilePath {

	/**
	 * @return the path for a file uri or a content uri that names a file, else null
	 */
	public static String getImageAbsolutePath(Activity context, Uri uri) {
		if (context == null || uri == null) {
			return null;
		}
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		// Document uris, available from API 19, carry ids of the form type:rest, for example
		// primary:DCIM/a.jpg or image:42.
		if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(context, uri)) {
			String docId = DocumentsContract.getDocumentId(uri);
			String[] split = docId.split(":");
			String authority = uri.getAuthority();
			if ("com.android.externalstorage.documents".equals(authority)) {
				// Only the primary volume is mapped: primary:DCIM/a.jpg becomes the storage root
				// plus /DCIM/a.jpg, and any other volume gives null.
				if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
					return Environment.getExternalStorageDirectory() + "/" + split[1];
				}
			} else if ("com.android.providers.media.documents".equals(authority) && split.length > 1) {
				Uri contentUri = null;
				if ("image".equals(split[0])) {
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				} else if ("video".equals(split[0])) {
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else if ("audio".equals(split[0])) {
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				}
				// image:42 queries the images table for _ID 42; an unknown type leaves contentUri
				// null and the method returns null.
				if (contentUri != null) {
					return getDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?",
							new String[] { split[1] });
				}
			}
			return null;
		}
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			return getDataColumn(context, uri, null, null);
		}
		return null;
	}

	private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		Cursor cursor = null;
		String column = MediaStore.MediaColumns.DATA;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { column }, selection,
					selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				// getColumnIndexOrThrow throws when the provider lacks the column; the catch turns
				// that, or any query failure, into null.
				return cursor.getString(cursor.getColumnIndexOrThrow(column));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
