/*
 * Plain holder of a friend's id, name and picture, all strings with no checks or defaults, so any
 * field that was never set reads as null.
 */
package com.solvemex.gamesdk.entity;

/**
 * A Facebook friend, as handed to the game's friends listener.
 */
public class FbInvitableUser {

	private String id;
	private String name;
	private String picture;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}
}
