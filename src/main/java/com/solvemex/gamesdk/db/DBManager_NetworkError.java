/*
 * Stores up to ten network errors in the database from DBHelper_NetworkError and reads them back.
 * The constructor opens one writable connection kept for the object's lifetime; add, the two
 * delete methods and queryNetworkErrors all use it, so closeDB should be the last call.
 */
package com.solvemex.gamesdk.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solvemex.gamesdk.entity.NetworkError;
import com.solvemex.gamesdk.util.Print;

import java.util.ArrayList;

public class DBManager_NetworkError {
	public final static String db_name = "networkerror";
	private DBHelper_NetworkError helper;
	private SQLiteDatabase db;

	public DBManager_NetworkError(Context context) {
		helper = new DBHelper_NetworkError(context, db_name+".db");
		db = helper.getWritableDatabase();
	}

	/**
	 * add network error
	 * @param nError
	 * @throws Exception
	 */
	public void add(NetworkError nError) throws Exception {
		if (nError==null || db==null) return;
		
		/** 查询本地数据库已存储的错误条数 */
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT * FROM "+DBHelper_NetworkError.tb_networkerrors);
		System.out.println(sql.toString());
		// Every row is read only to count them; at ten or more the new error is logged and
		// dropped, not swapped for an older one.
		Cursor c = db.rawQuery(sql.toString(), null);
		// 最多保存10条
		if (c.getCount() >= 10) {
			Print.out("c.getCount(): "+c.getCount());
		} else {
			db.beginTransaction();
			try {
				// The null first value lets SQLite assign nid; the bound values must follow the
				// column order ntime, naction, ncode, nstatus.
				db.execSQL("INSERT INTO "+DBHelper_NetworkError.tb_networkerrors+" VALUES(null, ?, ?, ?, ?)",
						new Object[] { nError.ntime,nError.naction,nError.ncode,nError.nstatus});
				db.setTransactionSuccessful();
			} finally {
				// Commits only if setTransactionSuccessful ran, otherwise rolls the insert back.
				db.endTransaction();
			}
			System.out.println("数据库存储了一个："+nError.toString());
		}
		c.close();
	}

	/**
	 * delete all network errors
	 * @return
	 */
	public int deleteAll() {
		if (null != db) {
			return db.delete(DBHelper_NetworkError.tb_networkerrors, null, null);
		}
		return 0;
	}
	/**
	 * delete network error by id
	 * @param id
	 * @return
	 */
	public int deleteById(String id) {
		if (null != db) {
			String whereClause = DBHelper_NetworkError.field_id+"=?";
			String[] whereArgs = { String.valueOf(id) };
			return db.delete(DBHelper_NetworkError.tb_networkerrors, whereClause, whereArgs);
		}
		// -1 marks a missing connection, apart from 0 when no row has that id.
		return -1;
	}
	public ArrayList<NetworkError> queryNetworkErrors() {
		// Stays null, not empty, when the table has no rows, so callers must check for null.
		ArrayList<NetworkError> errors = null;
		if (null != db) {
			StringBuilder sql = new StringBuilder();
			sql.append("SELECT * FROM "+DBHelper_NetworkError.tb_networkerrors);
			System.out.println(sql.toString());
			Cursor c = db.rawQuery(sql.toString(), null);
			if (c != null && c.getCount() > 0) {
				errors = new ArrayList<NetworkError>();
				while (c.moveToNext()) {
					NetworkError error = new NetworkError();
					// The integer key comes back in its text form, e.g. "3".
					error.nid = c.getString(c.getColumnIndex(DBHelper_NetworkError.field_id));
					error.ntime = c.getString(c.getColumnIndex(DBHelper_NetworkError.field_time));
					error.naction = c.getString(c.getColumnIndex(DBHelper_NetworkError.field_action));
					error.ncode = c.getString(c.getColumnIndex(DBHelper_NetworkError.field_code));
					error.nstatus = c.getString(c.getColumnIndex(DBHelper_NetworkError.field_status));
					System.out.println( "lose : " + error.toString());
					errors.add(error);
				}
			}
			if (c != null) c.close();
		}
		return errors;
	}
	public void closeDB() {
		if (null != db) {
			db.close();
		}
	}
}
