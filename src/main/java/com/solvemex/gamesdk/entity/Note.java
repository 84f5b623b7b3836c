/*
 * Mutable holder for one heartbeat report: the player's account, server and role, the device's
 * brand, version and resolution, a state string and an access token. Every field is a string with
 * a plain getter and setter and no checks, so any field that was never set stays null.
 */
package com.solvemex.gamesdk.entity;

/**
 * 心跳信息
 */
public class Note {

	private String username;
	private String server;
	private String role;
	private String roleid;
	private String phonebrand;
	private String version;
	private String resolution;
	private String state;
	private String accesstoken;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getRoleid() {
		return roleid;
	}

	public void setRoleid(String roleid) {
		this.roleid = roleid;
	}

	public String getPhonebrand() {
		return phonebrand;
	}

	public void setPhonebrand(String phonebrand) {
		this.phonebrand = phonebrand;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getResolution() {
		return resolution;
	}

	public void setResolution(String resolution) {
		this.resolution = resolution;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getAccesstoken() {
		return accesstoken;
	}

	public void setAccesstoken(String accesstoken) {
		this.accesstoken = accesstoken;
	}

	@Override
	public String toString() {
		// Lists every field except accesstoken, so printing or logging a Note never shows the
		// token; an unset field shows as the text null.
		return "Note [username=" + username + ", server=" + server + ", role=" + role
				+ ", roleid=" + roleid + ", phonebrand=" + phonebrand + ", version=" + version
				+ ", resolution=" + resolution + ", state=" + state + "]";
	}
}
