/*
 * Platform server replacement for local runs and tests (not the real platform server): the
 * accounts, tokens and orders that it keeps in memory, with the rules of the SDK's account and
 * payment calls. Every method answers the JSON that the SDK's callers parse.
 */
package com.solvemex.gamesdk.server;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Accounts {

	// Refusals: codes that no caller takes as success.
	static final int BAD_PARAMS = 102, NAME_TAKEN = 103, WRONG_PASSWORD = 104, LOGIN_EXPIRED = 105,
			NO_ACCOUNT = 106, WRONG_EMAIL = 107, NOT_BINDABLE = 108;

	static class Account {
		String userid, username, passwordMd5 = "", email = "", nickname = "", channel, isBind;
		String bindUsername = "", openuid = "", game = "", accesstoken = "", logintime = "";
		String serverid = "", roleid = "", rolename = "";
	}

	private final Map<String, Account> byName = new HashMap<String, Account>();
	private final Map<String, Account> byOpenuid = new HashMap<String, Account>();
	private final Map<String, Map<String, String>> orders = new LinkedHashMap<String, Map<String, String>>();
	private final Map<String, String> cancels = new LinkedHashMap<String, String>();
	private final SecureRandom random = new SecureRandom();
	private int nextUserid = 10001;
	private int nextOid = 1;

	Account find(String username) {
		return username == null ? null : byName.get(username.toLowerCase(Locale.ROOT));
	}

	private Account create(String username, String password, String channel, String isBind, Map<String, String> p) {
		Account a = new Account();
		a.userid = String.valueOf(nextUserid++);
		a.username = username;
		a.nickname = username;
		a.passwordMd5 = PlatformServer.md5(password);
		a.channel = channel;
		a.isBind = isBind;
		a.game = value(p, "game");
		byName.put(username.toLowerCase(Locale.ROOT), a);
		return a;
	}

	/** A new accesstoken and logintime: the account's last login, which auto-login must match. */
	private void signIn(Account a) {
		a.accesstoken = hex(16);
		a.logintime = String.valueOf(PlatformServer.now());
	}

	private static Map<String, Object> user(Account a, String plainPassword) {
		Map<String, Object> u = new LinkedHashMap<String, Object>();
		u.put("userid", a.userid);
		u.put("username", a.username);
		if (plainPassword != null) {
			u.put("password", plainPassword);
		}
		u.put("accesstoken", a.accesstoken);
		u.put("logintime", a.logintime);
		u.put("nickname", a.nickname);
		u.put("channel", a.channel);
		u.put("is_bind", a.isBind);
		u.put("bind_username", a.bindUsername);
		u.put("openuid", a.openuid);
		u.put("game", a.game);
		u.put("serverid", a.serverid);
		u.put("roleid", a.roleid);
		u.put("rolename", a.rolename);
		u.put("account_status", 0);
		return u;
	}

	String quickRegister(Map<String, String> p) {
		String name;
		do {
			name = "guest" + (100000 + random.nextInt(900000));
		} while (find(name) != null);
		String password = hex(4);
		Account a = create(name, password, "quick", "2", p);
		signIn(a);
		return PlatformServer.answer(2, "Quick account " + name + " created", user(a, password));
	}

	String register(Map<String, String> p) {
		String name = value(p, "username"), password = value(p, "password"), email = value(p, "email");
		if (name.isEmpty() || password.isEmpty() || email.indexOf('@') < 1) {
			return PlatformServer.answer(BAD_PARAMS, "Username, password and a valid email are needed", null);
		}
		if (find(name) != null) {
			return PlatformServer.answer(NAME_TAKEN, "The username " + name + " is already taken", null);
		}
		Account a = create(name, password, "7725", "0", p);
		a.email = email;
		signIn(a);
		return PlatformServer.answer(2, "Registered", user(a, null));
	}

	String login(Map<String, String> p) {
		Account a = find(value(p, "username"));
		if (a == null) {
			return PlatformServer.answer(NO_ACCOUNT, "No such account", null);
		}
		if (!a.passwordMd5.equalsIgnoreCase(value(p, "password"))) {
			return PlatformServer.answer(WRONG_PASSWORD, "Wrong password", null);
		}
		signIn(a);
		return PlatformServer.answer(1, "Signed in", user(a, null));
	}

	/** Auto-login needs the username, logintime (as timestamp) and token of the last login. */
	String autoLogin(Map<String, String> p) {
		Account a = find(value(p, "username"));
		if (a == null || !isLastLogin(a, value(p, "timestamp"), value(p, "accesstoken"))) {
			return PlatformServer.answer(LOGIN_EXPIRED, "The login has expired, please sign in again", null);
		}
		return PlatformServer.answer(5, "Signed in", user(a, null));
	}

	static boolean isLastLogin(Account a, String logintime, String token) {
		return !a.accesstoken.isEmpty() && a.accesstoken.equals(token) && a.logintime.equals(logintime);
	}

	/** Facebook login: the account is made on the first login, and stays "can bind" until bound. */
	String openLogin(Map<String, String> p) {
		String openuid = value(p, "openuid");
		if (openuid.isEmpty()) {
			return PlatformServer.answer(BAD_PARAMS, "openuid is needed", null);
		}
		String channel = value(p, "openidchannel");
		Account a = byOpenuid.get(channel + ":" + openuid);
		if (a == null) {
			String name = "fb_" + openuid;
			while (find(name) != null) {
				name = "fb_" + openuid + "_" + random.nextInt(1000);
			}
			a = create(name, hex(8), channel, "2", p);
			a.openuid = openuid;
			Matcher m = Pattern.compile("\"name\"\\s*:\\s*\"([^\"]*)\"").matcher(value(p, "openidinfo"));
			if (m.find()) {
				a.nickname = m.group(1);
			}
			byOpenuid.put(channel + ":" + openuid, a);
		}
		signIn(a);
		return PlatformServer.answer(6, "Signed in with " + channel, user(a, null));
	}

	String changePassword(Map<String, String> p) {
		Account a = find(value(p, "username"));
		if (a == null) {
			return PlatformServer.answer(NO_ACCOUNT, "No such account", null);
		}
		if (!a.passwordMd5.equalsIgnoreCase(PlatformServer.md5(value(p, "password")))) {
			return PlatformServer.answer(WRONG_PASSWORD, "The old password is wrong", null);
		}
		if (value(p, "newpassword").isEmpty()) {
			return PlatformServer.answer(BAD_PARAMS, "A new password is needed", null);
		}
		a.passwordMd5 = PlatformServer.md5(value(p, "newpassword"));
		return PlatformServer.answer(7, "The password has been changed", user(a, null));
	}

	String forgetPassword(Map<String, String> p) {
		Account a = find(value(p, "username"));
		if (a == null) {
			return PlatformServer.answer(NO_ACCOUNT, "No such account", null);
		}
		if (a.email.isEmpty() || !a.email.equalsIgnoreCase(value(p, "email"))) {
			return PlatformServer.answer(WRONG_EMAIL, "The email is not the account's", null);
		}
		return PlatformServer.answer(11, "A mail to reset the password was sent to " + a.email, null);
	}

	String ignoreChange(Map<String, String> p) {
		Account a = find(value(p, "username"));
		return a == null ? PlatformServer.answer(NO_ACCOUNT, "No such account", null)
				: PlatformServer.answer(0, "Recorded", null);
	}

	/**
	 * Binding: the old (quick or Facebook) account moves to the new name and password, is_bind
	 * "1"; server and role stay. With check, only says whether it would succeed.
	 */
	String bind(Map<String, String> p, boolean check) {
		String name = value(p, "username"), password = value(p, "password"), email = value(p, "email");
		Account old = find(value(p, "oldusername"));
		if (name.isEmpty() || password.isEmpty() || email.indexOf('@') < 1) {
			return PlatformServer.answer(BAD_PARAMS, "Username, password and a valid email are needed", null);
		}
		Account other = find(name);
		if (other != null && other != old) {
			return PlatformServer.answer(NAME_TAKEN, "The username " + name + " is already taken", null);
		}
		if (old != null && !"2".equals(old.isBind)) {
			return PlatformServer.answer(NOT_BINDABLE, "The account is already bound", null);
		}
		if (check) {
			return PlatformServer.answer(13, "The account can be bound", null);
		}
		if (old == null) {
			return PlatformServer.answer(NO_ACCOUNT, "No such account", null);
		}
		byName.remove(old.username.toLowerCase(Locale.ROOT));
		old.username = name;
		old.passwordMd5 = PlatformServer.md5(password);
		old.email = email;
		old.isBind = "1";
		if ("facebook".equals(old.channel)) {
			old.bindUsername = name;
		} else {
			old.nickname = name;
		}
		byName.put(name.toLowerCase(Locale.ROOT), old);
		signIn(old);
		return PlatformServer.answer(13, "The account is now " + name, user(old, null));
	}

	String setServer(Map<String, String> p) {
		Account a = find(value(p, "username"));
		if (a == null) {
			return PlatformServer.answer(NO_ACCOUNT, "No such account", null);
		}
		a.serverid = value(p, "serverid");
		return PlatformServer.answer(0, "Recorded", null);
	}

	String setRole(Map<String, String> p) {
		Account a = find(value(p, "username"));
		if (a == null) {
			return PlatformServer.answer(NO_ACCOUNT, "No such account", null);
		}
		a.roleid = value(p, "roleid");
		a.rolename = value(p, "rolename");
		return PlatformServer.answer(0, "Recorded", null);
	}

	String newOid() {
		return "P" + PlatformServer.now() + String.format(Locale.ROOT, "%04d", nextOid++);
	}

	/** The order of order_data is kept once per oid; a resent order is answered the same. */
	String billing(Map<String, String> p) {
		Map<String, String> o = parseOrder(value(p, "order_data"));
		String oid = value(o, "oid");
		if (!"callback".equals(o.get("action"))) {
			return PlatformServer.answer(4001, "Unknown order action", null);
		}
		if (oid.isEmpty()) {
			return PlatformServer.answer(4002, "The order has no oid", null);
		}
		if (!value(o, "amount").matches("\\d+(\\.\\d+)?")) {
			return PlatformServer.answer(4004, "The order's amount is not a number", null);
		}
		if (orders.containsKey(oid)) {
			return PlatformServer.answer(4, "Order " + oid + " was already delivered", null);
		}
		o.put("username", value(p, "username"));
		o.put("game", value(p, "game"));
		o.put("signtrue", value(p, "signtrue"));
		o.put("signtrue_data", value(p, "signtrue_data"));
		o.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date()));
		orders.put(oid, o);
		return PlatformServer.answer(4, "Order " + oid + " delivered: " + value(o, "gold") + " gold", null);
	}

	String cancel(Map<String, String> p) {
		String oid = value(p, "oid");
		if (oid.isEmpty()) {
			return PlatformServer.answer(4002, "The order has no oid", null);
		}
		if (orders.containsKey(oid)) {
			return PlatformServer.answer(4003, "Order " + oid + " is already paid", null);
		}
		cancels.put(oid, value(p, "username"));
		return PlatformServer.answer(0, "Order " + oid + " cancelled", null);
	}

	String deposits(Map<String, String> p) {
		List<Object> rows = new ArrayList<Object>();
		for (Map<String, String> o : orders.values()) {
			if (o.get("username").equalsIgnoreCase(value(p, "username"))) {
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("game", o.get("game"));
				row.put("paycode", "google_play");
				row.put("gold", value(o, "gold"));
				row.put("money", (value(o, "currency") + " " + value(o, "amount")).trim());
				row.put("time", o.get("time"));
				rows.add(row);
			}
		}
		return PlatformServer.answer(0, rows.size() + " orders", rows);
	}

	/** order_data is BillingManager's {"key":"value",...} with every value quoted as is. */
	static Map<String, String> parseOrder(String json) {
		Map<String, String> o = new LinkedHashMap<String, String>();
		Matcher m = Pattern.compile("\"(\\w+)\":\"(.*?)\"(?=,\"\\w+\":\"|\\s*\\}\\s*$)").matcher(json);
		while (m.find()) {
			o.put(m.group(1), m.group(2));
		}
		return o;
	}

	static String value(Map<String, String> p, String key) {
		String v = p.get(key);
		return v == null ? "" : v;
	}

	private String hex(int bytes) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes; i++) {
			sb.append(String.format("%02x", random.nextInt(256)));
		}
		return sb.toString();
	}
}
