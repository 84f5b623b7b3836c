/*
 * Holds one string constant whose value matches its own name.
 */
package com.solvemex.gamesdk.common;

public class UmengKey {
	public final static String float_onclick = "float_onclick";
	
	public UmengKey() {
		
	}
}
