/*
 * Mutable holder for an account: the reply fields of the account calls (code, message, token,
 * names, password, bind state, notice link) and the server and role the game picks later. It can
 * be written whole with Java serialization. The two int fields default to 0 and every string to
 * null until set. The fields a, account_status, openuid, sex, sign, game and fbName have setters
 * but no getters, so nothing can read them back through this class.
 */
package com.solvemex.gamesdk.entity;

import java.io.Serializable;

/**
 * 用户信息: the answer of the account calls (see UserManager.parseUser), with the server and role
 * that the game sets.
 */
public class User implements Serializable {

	/**
	 * Fixed at 1 so a serialized User still reads back after compatible changes; changing a
	 * field's type breaks reading of saved copies.
	 */
	private static final long serialVersionUID = 1L;

	private String a;
	private String message;
	private int code;
	private String accesstoken;
	private int account_status;
	private String channel;
	private String logintime;
	private String nickname;
	private String openuid;
	private String password;
	private String roleid;
	private String rolename;
	private String serverid;
	private String sex;
	private String sign;
	private String userid;
	private String username;
	private String bind_username;
	private String game;
	/**
	 * Kept as a string, so its values are whatever text the reply carried.
	 */
	private String isBind;
	private String noticeUrl;
	private String fbName;

	public void setA(String a) {
		this.a = a;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Stays 0 until setCode runs, which looks the same as a reply whose code was 0.
	 */
	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getAccesstoken() {
		return accesstoken;
	}

	public void setAccesstoken(String accesstoken) {
		this.accesstoken = accesstoken;
	}

	public void setAccount_status(int account_status) {
		this.account_status = account_status;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getLogintime() {
		return logintime;
	}

	public void setLogintime(String logintime) {
		this.logintime = logintime;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setOpenuid(String openuid) {
		this.openuid = openuid;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getRoleid() {
		return roleid;
	}

	public void setRoleid(String roleid) {
		this.roleid = roleid;
	}

	public String getRolename() {
		return rolename;
	}

	public void setRolename(String rolename) {
		this.rolename = rolename;
	}

	public String getServerid() {
		return serverid;
	}

	public void setServerid(String serverid) {
		this.serverid = serverid;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getBind_username() {
		return bind_username;
	}

	public void setBind_username(String bind_username) {
		this.bind_username = bind_username;
	}

	public void setGame(String game) {
		this.game = game;
	}

	public String getIsBind() {
		return isBind;
	}

	public void setIsBind(String isBind) {
		this.isBind = isBind;
	}

	public String getNoticeUrl() {
		return noticeUrl;
	}

	public void setNoticeUrl(String noticeUrl) {
		this.noticeUrl = noticeUrl;
	}

	public void setFbName(String fbName) {
		this.fbName = fbName;
	}
}
