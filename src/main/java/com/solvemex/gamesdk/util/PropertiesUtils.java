/*
 * Reads one value from a properties file, either from the class path by file name or from the
 * fixed asset p7725sdk_conf.properties.
 */
package com.solvemex.gamesdk.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertiesUtils {

	/**
	 * Returns null when loading throws an IOException or when the key is absent.
	 */
	public String getProerties1(String fileName , String valueName){
		
		String value = null;
		try{
			Properties prop = new Properties();
			InputStream in = this.getClass().getClassLoader().getResourceAsStream(fileName);
			prop.load(in);
			value = prop.getProperty(valueName);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return value;
	}
	
	/**
	 * Returns "" when opening or loading the asset throws, and null when the key is absent.
	 */
	public String getProerties(Context context , String valueName){
		Properties properties = new Properties();
		String value = ""; 
		try {
			InputStream in  = context.getAssets().open("p7725sdk_conf.properties");
			properties.load(in);
			value = properties.getProperty(valueName);
			in.close();
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		return value;
	}
	
}
