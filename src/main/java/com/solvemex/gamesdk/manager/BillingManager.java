/*
 * Talks to the billing server about orders: submit confirms a paid order and billingCancelOrder
 * cancels one. Both build a signed parameter map, POST it through HttpUtils, read the whole reply
 * and parse it with parseSumbitResult into a PayResult holding a, code and message. submit also
 * packs the order's fields into a hand-built JSON string (mapToJSON) sent as order_data. saveData
 * stands apart: it fills an Order from a comma-separated key:value string. Either request returns
 * null when the order is null, the reply stream is null, or an exception is thrown before parsing.
 */
package com.solvemex.gamesdk.manager;

import android.content.Context;

import com.solvemex.gamesdk.entity.Order;
import com.solvemex.gamesdk.entity.PayResult;
import com.solvemex.gamesdk.util.HttpUtils;
import com.solvemex.gamesdk.util.Print;
import com.solvemex.gamesdk.util.SignUtils;
import com.solvemex.gamesdk.util.WebUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于向服务器通知支付结果和取消订单
 */
public class BillingManager {
	/**
	 * Properties key under which submit finds the confirm URL.
	 */
	public static final String BILLING_URL = "billing_url";
	
	/**
	 * 向服务器发送订单数据
	 * 用于向支付服务器发送数据
	 * @param context
	 * @param order
	 * @param callbackInfo
	 */
	public PayResult submit( Context context, Order order, String callbackInfo ) {
		PayResult pay = null;
		String serviceType = "";
		String url = "";
		HashMap<String,Object> params = null;
		if(order != null) {
			try {
				params = new HashMap<String, Object>();
				WebUtil webUtil = new WebUtil();
				Properties prop = webUtil.getProperties( context );
				serviceType = "billingOrderComfirm";
				url = prop.getProperty(BILLING_URL);
				// This changes the caller's Order, so that getCallbackInfo below returns this
				// value.
				order.setCallbackInfo(callbackInfo);
				params.putAll(UserManager.addCommon(context));
				params.put("username", UserManager.getCurrentName(context));
				params.put("signtrue", order.getSignature());
				params.put("signtrue_data", order.getSignedData());
				// Order fields go into a separate map that becomes one JSON string, so the server
				// receives them as the single order_data parameter.
				HashMap<String,Object> temp = new HashMap<String, Object>();
				temp.put("oid", order.getOid());
				temp.put("action", "callback");
				temp.put("timestamp", order.getCreatTime());
				temp.put("role", order.getRole());
				temp.put("server", order.getServer());
				temp.put("currency", order.getCurrency());
				temp.put("amount", order.getAmount());
				temp.put("gold", order.getGlod());
				temp.put("agentOrder", order.getAgentOrder());
				temp.put("agentMoney", order.getAgentMoney());
				temp.put("sku", order.getSku());
				temp.put("itemType", order.getItemType());
				temp.put("description", order.getDescription());
				temp.put("payTime", order.getPayTime());
				temp.put("callbackInfo", order.getCallbackInfo());
				temp.put("verifykey", order.getVerifykey());
				params.put("order_data", mapToJSON(temp));
				// The sign is computed after every other parameter, including order_data, is in
				// the map, so it covers them all and not itself; a parameter added after this line
				// would go unsigned.
				params.put("sign", SignUtils.getSign(context, params));				
				InputStream is = HttpUtils.postByHttpClient(context, serviceType, url, params);
				if (is == null)
				{
					Print.out( "返回信息为空" );
					return pay;
				}
				// Copies the reply one byte at a time; toString decodes it with the platform
				// default charset.
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				int i = -1;
				while ((i = is.read()) != -1) {
					baos.write(i);
				}
				String result = baos.toString();
					// A reply that is not valid JSON still yields a non-null but empty PayResult;
					// see parseSumbitResult.
					pay = parseSumbitResult(result);
				baos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return pay;
	}
	
	/**
	 * map转json字符串
	 * @param params map
	 * @return String
	 */
	private String mapToJSON(HashMap<String,Object> params){
		if(params==null){
			return null;
		}
        // Every value is written as a quoted string through its toString, so {amount=9.99,
        // gold=null} becomes {"amount":"9.99","gold":"null"} in HashMap iteration order, and
        // deleteCharAt then drops the trailing comma.
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        Set<Map.Entry<String,Object>> set = params.entrySet();
        Iterator<Map.Entry<String,Object>> it = set.iterator();
        while(it.hasNext()){
              Map.Entry<String,Object> entry = it.next();
              sb.append("\""+entry.getKey()+"\""+":"+"\""+entry.getValue()+"\""+",");
        }
        sb.deleteCharAt(sb.length()-1);
        sb.append("}");
        return sb.toString();
    }
	
	/**
	 * 解析返回结果 
	 * @param result 原文返回结果
	 * @return
	 */
	private PayResult parseSumbitResult( String result )
	{
		PayResult pay = null;
		if( result != null )
		{
			try 
			{
				// The result object is created before parsing, so a JSONException returns it with
				// its fields unset rather than null; optInt gives code 0 when the key is absent.
				pay = new PayResult();
				JSONObject json = new JSONObject( result );
				pay.setA( json.optString( "a" ) );
				pay.setCode(json.optInt("code"));
				pay.setMessage( json.optString( "message" ) );
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
		}
		return pay;
	}
	
	/**
	 * 将订单对象解析出来保存
	 * @param orderInfo
	 * @param order
	 * @return
	 */
	public String[] saveData(String orderInfo, Order order){
		// Expects at least nine comma-separated key:value parts in the fixed order oid, create
		// time, user name, role, game, server, currency, amount, gold, and fewer parts throw
		// ArrayIndexOutOfBoundsException. Each value is the second colon-separated piece, so
		// "oid:A1" sets oid to A1 while a bare "oid" sets an empty string.
		String[] orders = orderInfo.split(",");
		String[] temp0 = orders[0].split(":");
		order.setOid(temp0.length>1?temp0[1]:"");
		String[] temp1 = orders[1].split(":");
		order.setCreatTime(temp1.length>1?temp1[1]:"");
		String[] temp2 = orders[2].split(":");
		order.setUserName(temp2.length>1?temp2[1]:"");
		String[] temp3 = orders[3].split(":");
		order.setRole(temp3.length>1?temp3[1]:"");
		String[] temp4 = orders[4].split(":");
		order.setGame(temp4.length>1?temp4[1]:"");
		String[] temp5 = orders[5].split(":");
		order.setServer(temp5.length>1?temp5[1]:"");
		String[] temp6 = orders[6].split(":");
		order.setCurrency(temp6.length>1?temp6[1]:"");
		String[] temp7 = orders[7].split(":");
		order.setAmount(temp7.length>1?temp7[1]:"");
		String[] temp8 = orders[8].split(":");
		order.setGlod(temp8.length>1?temp8[1]:"");
		// Returns the raw parts, still in key:value form.
		return orders;
	}
	
	/**
	 * 通知服务端取消订单
	 * @param context
	 * @param order
	 * @return PayResult 
	 */
	public PayResult billingCancelOrder( Context context, Order order ) {
		PayResult pay = null;
		String serviceType = "";
		String url = "";
		HashMap<String,Object> params = null;
		if(order != null) {
			try {
				params = new HashMap<String, Object>();
				WebUtil webUtil = new WebUtil();
				Properties prop = webUtil.getProperties( context );
				serviceType = "billingCancelOrder";
				// The cancel URL comes from property key billingCancelOrder_url, not from the
				// BILLING_URL key that submit uses.
				url = prop.getProperty("billingCancelOrder_url");
				params.putAll(UserManager.addCommon(context));
				params.put("username", UserManager.getCurrentName(context));
				params.put("oid", order.getOid());
				// Only the common fields, username and oid are signed and sent; a cancel builds no
				// order_data.
				params.put("sign", SignUtils.getSign(context, params));
				InputStream is = HttpUtils.postByHttpClient(context, serviceType, url, params);
				if (is == null)
				{
					Print.out( "返回信息为空" );
					return pay;
				}
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				int i = -1;
				while ((i = is.read()) != -1) {
					baos.write(i);
				}
				String result = baos.toString();
					pay = parseSumbitResult(result);
				baos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return pay;
	}
}
