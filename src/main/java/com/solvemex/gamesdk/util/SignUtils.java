/*
 * Builds a request signature. Each map entry becomes "key=value", the pairs are sorted, joined
 * with no separator, followed by a token string resource, and then hashed to MD5 hex.
 */
package com.solvemex.gamesdk.util;

import android.content.Context;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;

public class SignUtils {
	/**
	 * 签名数据加密
	 * @param context
	 * @param map
	 * @return
	 */
	public static String getSign(Context context,HashMap<String, Object> map){
		if(map==null) return null;
		String[] sign=new String[map.size()];
		
		int i=0;
		for(Map.Entry<String, Object> entry: map.entrySet()){
			if(entry==null)
				continue;
			String key=entry.getKey();
			Object value=entry.getValue();
			if(key==null)
				continue;
			
			// A null value signs as an empty string, for example "k=".
			String pairValue=value==null?"":value.toString();
			sign[i] =key+"="+pairValue;
			i++;
		}
		// Sorting makes the result independent of HashMap order: {b=2, a=1} becomes "a=1b=2" plus
		// the token.
		Arrays.sort(sign);
		StringBuffer signText=new StringBuffer();
		for(int j=0;j<sign.length;j++){
			signText.append(sign[j]);
		}
		// The token is looked up by resource name, so that string resource must exist.
		String protocolToken=context.getString(RHelper.getStringResIDByName(context,"com_7725_sdkProtocolToken"));
		signText.append(protocolToken);
		String signString=new String(signText);
		String md5=DigestUtils.md5Hex(signString);
		return md5;
	}
}
