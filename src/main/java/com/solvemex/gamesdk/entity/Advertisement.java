/*
 * Plain holder for an advertisement's slogan text and image address.
 */
package com.solvemex.gamesdk.entity;

public class Advertisement {
	public String alias;		//广告语
	public String image;		//广告图地址
	
	public Advertisement(){
		
	}
}
