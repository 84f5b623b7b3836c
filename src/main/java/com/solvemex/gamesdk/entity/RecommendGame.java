/*
 * Builds a recommended-game record from one JSON object: strings default to empty, the star rating
 * defaults to 4, and each sdk_pic entry adds its picture URL to pictureList. String fields start
 * empty, so a parse that stops early still leaves empty values rather than nulls.
 */
package com.solvemex.gamesdk.entity;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendGame implements Serializable {

	public static final long serialVersionUID = 1L;
	
	public String type="";
	public String name = "";
	public String alias = "";
	public String info = "";
	public String size = "";
	public String date = "";
	public String picture = "";
	public String icon = "";
	public String link = "";
	public String os = "";
	public String qr_code = "";
	public String home = "";
	public String packageName = "";
	public String percent = "";
	public int star;
	
	public ArrayList<String> pictureList = new ArrayList<String>();
	
	public RecommendGame(JSONObject json){
		try {
			this.type = json.optString("type","");
			this.star = json.optInt("stars",4);
			this.name = json.optString("name","");
			this.alias = json.optString("alias", "");
			this.home = json.optString("home", "");
			this.info = json.optString("info", "");
			this.size = json.optString("size","");
			this.link = json.optString("link","");
			this.picture = json.optString("picture","");
			this.icon = json.optString("icon","");
			// The one-argument optString also returns an empty string for a missing key.
			this.packageName = json.optString("package_name");
			this.os = json.optString("os","");
			this.date = json.optString("date","");
			this.qr_code = json.optString("qr_code","");
			JSONArray jsonArray = json.optJSONArray("sdk_pic");
			// Without sdk_pic the array is null and length() throws; the catch prints the trace,
			// keeping fields already copied and an empty pictureList.
			int len = jsonArray.length();
			for(int i=0;i<len;i++){
				// A non-object element yields null and ends the loop in the catch, keeping
				// pictures added so far.
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				pictureList.add(jsonObject.optString("picture"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public String toString() {
		// Prints only the number of pictures, not their URLs.
		return "RecommendGame [type=" + type + ", name=" + name + ", alias="
				+ alias + ", info=" + info + ", size=" + size + ", date="
				+ date + ", picture=" + picture + ", icon=" + icon + ", link="
				+ link + ", os=" + os + ", qr_code=" + qr_code + ", home="
				+ home + ", packageName=" + packageName + ", percent="
				+ percent + ", star=" + star + ", pictureList="
				+ pictureList.size() + "]";
	}
	
	
}
