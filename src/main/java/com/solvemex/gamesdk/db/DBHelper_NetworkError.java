/*
 * Creates the SQLite file that stores network error records, in one table with an auto-increment
 * id and four text columns; the column names are public so DBManager_NetworkError can build
 * queries and read cursors with them.
 */
package com.solvemex.gamesdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper_NetworkError extends SQLiteOpenHelper {

	/**
	 * Passed to SQLiteOpenHelper as the schema version; raising it makes onUpgrade run on existing
	 * databases.
	 */
	private static final int version = 1;

	public static final String tb_networkerrors = "tb_networkerrors";
	public static final String field_id = "nid";
	public static final String field_time = "ntime";
	public static final String field_action = "naction";
	public static final String field_code = "ncode";
	public static final String field_status = "nstatus";

	public DBHelper_NetworkError(Context context, String db_name) {
		this(context, db_name, null, version);
	}

	public DBHelper_NetworkError(Context context, String db_name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, db_name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder sql = new StringBuilder();
		sql.append(" CREATE TABLE IF NOT EXISTS "+tb_networkerrors+" (");
		// An integer primary key inserted as null gets the next id from SQLite, which add in
		// DBManager_NetworkError relies on.
		sql.append(" "+field_id+" integer PRIMARY KEY AUTOINCREMENT,");
		sql.append(" "+field_time+" text,");
		sql.append(" "+field_action+" text,");
		sql.append(" "+field_code+" text,");
		sql.append(" "+field_status+" text");
		sql.append(" );");
		db.execSQL(sql.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		switch (oldVersion) {
		case version:

			break;

		default:
			break;
		}
	}

}
