/*
 * Holds a lost order's id and text, and parseOrder rebuilds an Order from a string of name===value
 * pairs.
 */
package com.solvemex.gamesdk.entity;

import android.content.Context;

import java.io.Serializable;

public class OrderLose implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public String id;
	public String order;
	
	public OrderLose(){
		
	}
	
	public static Order parseOrder(String s,Context context){
		Order order = null;
		// Null or empty input yields null rather than an Order.
		if (s==null || "".equals(s)) return order;
		else {
			// 格式: name===value,,,name===value,,,...
			order = new Order(context);
			// Values are taken purely by position and the names are ignored; fewer than twenty
			// pairs, or a pair like "amount===" whose split leaves one element, throws
			// ArrayIndexOutOfBoundsException.
			String[] strs = s.split(",,,");
			
			order.setAgentMoney(strs[0].split("===")[1]);
			order.setAgentOrder(strs[1].split("===")[1]);
			order.setAmount(strs[2].split("===")[1]);
			order.setCallbackInfo(strs[3].split("===")[1]);
			order.setCreatTime(strs[4].split("===")[1]);
			order.setCurrency(strs[5].split("===")[1]);
			order.setDescription(strs[6].split("===")[1]);
			order.setGame(strs[7].split("===")[1]);
			order.setGlod(strs[8].split("===")[1]);
			order.setItemType(strs[9].split("===")[1]);
			order.setKey(strs[10].split("===")[1]);
			order.setOid(strs[11].split("===")[1]);
			// Pair 13 must be a whole number, or Long.valueOf throws NumberFormatException.
			order.setPayTime(Long.valueOf(strs[12].split("===")[1]));
			order.setRole(strs[13].split("===")[1]);
			order.setServer(strs[14].split("===")[1]);
			order.setSid(strs[15].split("===")[1]);
			order.setSignature(strs[16].split("===")[1]);
			order.setSignedData(strs[17].split("===")[1]);
			order.setSku(strs[18].split("===")[1]);
			order.setUserName(strs[19].split("===")[1]);
			
			return order;
		}
	}
}
