/*
 * Stores order strings in a per-user SQLite file named order_<userid>.db through DBHelper, opened
 * writable in the constructor. When no user is logged in, the constructor leaves the database
 * null. Every method then does nothing, with the deletes returning -1 and queryOrders returning
 * null. closeDB releases the handle.
 */
package com.solvemex.gamesdk.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solvemex.gamesdk.UserDeclare;
import com.solvemex.gamesdk.entity.OrderLose;

import java.util.ArrayList;

/**
 * 数据存储类
 */
public class DBManager3 {
	private DBHelper helper;

	private SQLiteDatabase db;
	public static final String db_name = "order_";
	
	public DBManager3( Context context ) {
		// 未登录，不进行操作
		if( UserDeclare.getUser(context) == null ){
			return ;
		}
		helper = new DBHelper( context, db_name + UserDeclare.getUser(context).getUserid() + ".db" );
		db = helper.getWritableDatabase();
	}
	
	/**
	 * 插入一个订单到数据库
	 * @param order 订单信息
	 * @param orderid 订单id
	 * @throws Exception
	 */
	public void addOrder( String order, String orderid ) throws Exception {
		if( order == null ) {
			return ;
		}
		if( db == null ) {
			return ;
		}
		
			db.beginTransaction();
			try {
					// The positional insert relies on the column order id, order_str, orderid, and
					// the null lets AUTOINCREMENT assign id. If execSQL throws, for example on a
					// duplicate orderid, the transaction ends without being marked successful, so
					// it rolls back and the exception reaches the caller.
					db.execSQL("INSERT INTO " + DBHelper.tb_orders + " VALUES" + "(null" + ", ?" + ", ?)",
							new Object[] {order, orderid});
					db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			System.out.println("数据库存储了一个：" + order);
	}
	
	public void deleteAll(){		
		if(db!=null){
			db.delete(DBHelper.tb_orders, null, null);
		}
	}
	
	/**
	 * 指定id删除
	 */
	public int deleteById (String id) {
		if(db != null){
			String[] args = {String.valueOf(id)};		      
		    // Returns the number of rows deleted, which is 0 when the id is absent.
		    return db.delete(DBHelper.tb_orders,DBHelper.field_id+"=?", args); 
		}
		return -1;
	}
	
	/**
	 * 指定订单id删除
	 */
	public int deleteByOrderid (String orderid) {
		if(db != null){
			String[] args = {String.valueOf(orderid)};		      
		    return db.delete(DBHelper.tb_orders,DBHelper.field_orderid+"=?", args); 
		}
		return -1;
	}
	
	/**
	 * 阅读所有的订单
	 * @return 订单信息数组
	 */
	public ArrayList<OrderLose> queryOrders() {
		ArrayList<OrderLose> orders = null;		
		if( db != null ) {
			StringBuilder sql = new StringBuilder();
			sql.append("SELECT * FROM " + DBHelper.tb_orders);
			System.out.println(sql.toString());
			Cursor c = db.rawQuery(sql.toString(), null);
			// An empty table returns null rather than an empty list.
			if(c!=null&&c.getCount()>0){
				orders =new ArrayList<OrderLose>();			
				while (c.moveToNext()) {
					OrderLose lose = new OrderLose();
					// Only id and order_str are read; orderid is not copied into OrderLose.
					lose.id = c.getString(c.getColumnIndex(DBHelper.field_id));
					lose.order = c.getString(c.getColumnIndex(DBHelper.field_order));
				System.out.println("lose.id : " + lose.id);
				System.out.println("lose.order : " + lose.order);
				orders.add(lose);					
				}
			}
			if(c!=null) c.close();
		}
		return orders;		
	}
	
	public void closeDB() {
		if( db != null ) {
			db.close();
		}
	}
}
