/*
 * SQLite schema for the order table tb_orders, at schema version 2.
 */
package com.solvemex.gamesdk.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	private static final int version = 2;
	
	public static final String tb_orders = "tb_orders";
	public static final String field_id = "id";
	public static final String field_order = "order_str";
	public static final String field_orderid = "orderid";
	
	public DBHelper(Context context, String name) {
		// Uses the default cursor factory and schema version 2.
		this(context, name, null, version);
	}

	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder sql = new StringBuilder();
        sql.append(" CREATE TABLE IF NOT EXISTS ");
        sql.append(tb_orders);
        sql.append(" (");
        sql.append(" "+field_id+" integer PRIMARY KEY AUTOINCREMENT,");
        sql.append(" "+field_order+" text,");
        // On a freshly created table, UNIQUE makes a second insert with the same orderid fail.
        sql.append(" "+field_orderid+" text UNIQUE");
        sql.append(" );");
        db.execSQL(sql.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 从版本1升级时补加订单id列
		switch (oldVersion) {
			case 1:
				// Version 1 databases gain the orderid column as plain text, without the UNIQUE
				// constraint a new table has; any other old version passes through unchanged.
				db.execSQL("alter table "+tb_orders+" add "+field_orderid+" text");
				break;
		}
	}
	
}
