/*
 * Each typed method only fixes the resource type and passes the name on to getIdentifier in the
 * context's own package. A name that is not found gives 0, which callers must check before using
 * it as an id.
 */
package com.solvemex.gamesdk.util;

import android.content.Context;

/**
 * Finds resource ids by type and name in the context's package, so that the screens need no
 * generated R class of their own.
 */
public class RHelper {

	private static int getResIDByName(Context context, String name, String type) {
		// Looked up by name at run time; with name btn_ok and type id, this finds the entry
		// id/btn_ok in the app's package.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getStringResIDByName(Context context, String name) {
		return getResIDByName(context, name, "string");
	}

	public static int getLayoutResIDByName(Context context, String name) {
		return getResIDByName(context, name, "layout");
	}

	public static int getIdResIDByName(Context context, String name) {
		return getResIDByName(context, name, "id");
	}

	public static int getAnimResIDByName(Context context, String name) {
		return getResIDByName(context, name, "anim");
	}

	public static int getStyleResIDByName(Context context, String name) {
		return getResIDByName(context, name, "style");
	}

	public static int getDrawableResIDByName(Context context, String name) {
		return getResIDByName(context, name, "drawable");
	}

	public static int getDimenResIDByName(Context context, String name) {
		return getResIDByName(context, name, "dimen");
	}
}
