/*
 * Platform server replacement for local runs and tests (not the real platform server): a plain
 * JDK HTTP server on 127.0.0.1 that answers every address of assets/p7725sdk_conf.properties
 * (key K at /K, the clock at /clock_url/<game>), checks each request's sign as SignUtils makes
 * it, keeps accounts, tokens, orders and a record of every request in memory.
 * Run by hand: java -cp target/test-classes com.solvemex.gamesdk.server.PlatformServer
 */
package com.solvemex.gamesdk.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PlatformServer {

	/** The sign token, the same string as the SDK's com_7725_sdkProtocolToken. */
	public static final String TOKEN = "local-sdk-protocol-token";
	public static final int PORT = 8725;
	static final int BAD_SIGN = 101;

	// Runtime conf and ads: a test sets another value where its job needs one; reset() restores.
	public String visibleFloat, fbSite, heartbeatFrequency, clockTime, pushImage, pushLink;
	public String clockTitle, clockContent, clockImage;
	public int floatAdInterval, floatAdMaintain;

	final String base;
	private final HttpServer http;
	private Accounts accounts;
	private final Map<String, List<Map<String, String>>> records = new HashMap<String, List<Map<String, String>>>();
	private final Pages pages;

	private PlatformServer(int port) throws IOException {
		base = "http://127.0.0.1:" + port;
		pages = new Pages(this);
		reset();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", ex -> {
			try {
				handle(ex);
			} catch (RuntimeException e) {
				e.printStackTrace();
				send(ex, 500, "application/json", bytes(answer(500, "Server error: " + e, null)));
			} finally {
				ex.close();
			}
		});
		http.start();
	}

	/** Starts the server on 127.0.0.1:port. */
	public static PlatformServer start(int port) throws IOException {
		return new PlatformServer(port);
	}

	/** Starts the server on 127.0.0.1:8725, where the SDK's config points. */
	public static PlatformServer start() throws IOException {
		return start(PORT);
	}

	public void stop() {
		http.stop(0);
	}

	/** Forgets accounts, orders and records, and restores the default settings. */
	public synchronized void reset() {
		accounts = new Accounts();
		records.clear();
		visibleFloat = "1";
		fbSite = base + "/fb_site";
		heartbeatFrequency = "300";
		clockTime = "20:00";
		pushImage = base + "/img/push.png";
		pushLink = "market://details?id=com.solvemex.demo.kingdomsaga";
		clockTitle = "Daily gift";
		clockContent = "Your daily gift is waiting in %s";
		clockImage = base + "/img/clock.png";
		floatAdInterval = 5;
		floatAdMaintain = 3;
	}

	/** The parameters of every request that reached the address of config key (sign included), in order. */
	public synchronized List<Map<String, String>> received(String key) {
		List<Map<String, String>> list = records.get(key);
		return list == null ? new ArrayList<Map<String, String>>() : new ArrayList<Map<String, String>>(list);
	}

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
		System.out.println("Platform server replacement on http://127.0.0.1:" + (args.length > 0 ? args[0] : PORT));
		Thread.currentThread().join();
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getRawPath();
		String key = path.substring(1);
		if (key.startsWith("img/")) {
			send(ex, 200, "image/png", Pages.png());
			return;
		}
		Map<String, String> p = params(ex.getRequestURI().getRawQuery());
		if ("POST".equals(ex.getRequestMethod())) {
			p.putAll(params(new String(read(ex.getRequestBody()), "UTF-8")));
		}
		if (key.startsWith("clock_url/")) {
			p.put("game", URLDecoder.decode(key.substring(10), "UTF-8"));
			key = "clock_url";
		}
		String html;
		synchronized (this) {
			List<Map<String, String>> list = records.get(key);
			if (list == null) {
				records.put(key, list = new ArrayList<Map<String, String>>());
			}
			list.add(p);
			if (key.equals("deposit_head_url")) {
				String location = pages.head(p);
				if (location.startsWith("http")) {
					ex.getResponseHeaders().set("Location", location);
					send(ex, 302, "text/html", new byte[0]);
				} else {
					send(ex, signedHead(p) ? 200 : 403, "text/html", bytes(location));
				}
				return;
			}
			html = pages.page(key, p);
		}
		if (html != null) {
			send(ex, 200, "text/html", bytes(html));
			return;
		}
		String json = api(key, p);
		if (json == null) {
			send(ex, 404, "application/json", bytes(answer(404, "No such address: " + path, null)));
		} else {
			send(ex, 200, "application/json", bytes(json));
		}
	}

	private synchronized String api(String key, Map<String, String> p) {
		if (key.equals("clock_url")) {
			Map<String, Object> clock = new LinkedHashMap<String, Object>();
			clock.put("title", clockTitle);
			clock.put("content", String.format(clockContent, p.get("game")));
			clock.put("image", clockImage);
			return json(clock);
		}
		if (!Pages.API.contains(key)) {
			return null;
		}
		if (!signed(p, false)) {
			return answer(BAD_SIGN, "Sign check failed", null);
		}
		switch (key) {
		case "register_quick_url": return accounts.quickRegister(p);
		case "register_url": return accounts.register(p);
		case "login_url": return accounts.login(p);
		case "login_auto_url": return accounts.autoLogin(p);
		case "openid_url": return accounts.openLogin(p);
		case "change_password_url": return accounts.changePassword(p);
		case "forget_password_url": return accounts.forgetPassword(p);
		case "ignore_change_url": return accounts.ignoreChange(p);
		case "bindingCheck_url": return accounts.bind(p, true);
		case "binding_url":
		case "binding_account_url": return accounts.bind(p, false);
		case "setServer_url": return accounts.setServer(p);
		case "setRole_url": return accounts.setRole(p);
		case "billing_url": return accounts.billing(p);
		case "billingCancelOrder_url": return accounts.cancel(p);
		case "deposits_url": return accounts.deposits(p);
		case "getSdkRuntimeConf_url": return runtimeConf();
		case "game_list_url": return pages.gameList(p);
		case "ad_list_url": return pages.adList();
		case "game_detail_url": return pages.gameDetail(p);
		case "floatads_url": return pages.floatAds();
		case "fullscreenads_url": return pages.fullscreenAds();
		default: return answer(0, "Recorded", null); // heartbeat, network error, ads, ad click
		}
	}

	private String runtimeConf() {
		Map<String, Object> d = new LinkedHashMap<String, Object>();
		d.put("session_id", md5(System.nanoTime() + TOKEN));
		d.put("timestamp", String.valueOf(now()));
		d.put("fb_site", fbSite);
		d.put("visible_float", visibleFloat);
		d.put("heartbeat_frequency", heartbeatFrequency);
		Map<String, Object> adv = new LinkedHashMap<String, Object>();
		adv.put("image", pushImage);
		adv.put("android_link", pushLink);
		d.put("push_adv", Arrays.asList(adv));
		Map<String, Object> clock = new LinkedHashMap<String, Object>();
		clock.put("time", clockTime);
		d.put("clockData", clock);
		return answer(0, "OK", d);
	}

	Accounts accounts() {
		return accounts;
	}

	/**
	 * SignUtils' sign: md5 hex of the "key=value" pairs of every other parameter, sorted as strings
	 * and joined with nothing, then TOKEN. The SDK signs redirect_url URL-encoded, as it sends it.
	 */
	static boolean signed(Map<String, String> p, boolean encodedRedirect) {
		String sign = p.get("sign");
		if (sign == null) {
			return false;
		}
		List<String> pairs = new ArrayList<String>();
		for (Map.Entry<String, String> e : p.entrySet()) {
			if (!e.getKey().equals("sign")) {
				String v = e.getValue();
				if (encodedRedirect && e.getKey().equals("redirect_url")) {
					try {
						v = URLEncoder.encode(v, "UTF-8");
					} catch (UnsupportedEncodingException x) {
						throw new IllegalStateException(x);
					}
				}
				pairs.add(e.getKey() + "=" + v);
			}
		}
		String[] sorted = pairs.toArray(new String[0]);
		Arrays.sort(sorted);
		StringBuilder sb = new StringBuilder();
		for (String s : sorted) {
			sb.append(s);
		}
		return md5(sb.append(TOKEN).toString()).equalsIgnoreCase(sign);
	}

	/** deposit_head_url's sign: redirect_url as the SDK encoded it, or as it arrived. */
	static boolean signedHead(Map<String, String> p) {
		return signed(p, true) || signed(p, false);
	}

	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	static String answer(int code, String message, Object data) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("code", code);
		m.put("message", message);
		if (data != null) {
			m.put("data", data);
		}
		return json(m);
	}

	/** A small JSON writer: maps, lists, strings, numbers, booleans and null. */
	static String json(Object o) {
		if (o == null) {
			return "null";
		}
		if (o instanceof Number || o instanceof Boolean) {
			return o.toString();
		}
		StringBuilder sb = new StringBuilder();
		if (o instanceof Map) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				sb.append(sb.length() == 0 ? "{" : ",").append(json(String.valueOf(e.getKey()))).append(':').append(json(e.getValue()));
			}
			return sb.length() == 0 ? "{}" : sb.append('}').toString();
		}
		if (o instanceof List) {
			for (Object v : (List<?>) o) {
				sb.append(sb.length() == 0 ? "[" : ",").append(json(v));
			}
			return sb.length() == 0 ? "[]" : sb.append(']').toString();
		}
		sb.append('"');
		for (char c : o.toString().toCharArray()) {
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.append('"').toString();
	}

	private static Map<String, String> params(String raw) throws UnsupportedEncodingException {
		Map<String, String> p = new LinkedHashMap<String, String>();
		if (raw != null && !raw.isEmpty()) {
			for (String pair : raw.split("&")) {
				int i = pair.indexOf('=');
				String k = i < 0 ? pair : pair.substring(0, i);
				if (!k.isEmpty()) {
					p.put(URLDecoder.decode(k, "UTF-8"), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
				}
			}
		}
		return p;
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	static byte[] bytes(String s) {
		try {
			return s.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type + (type.startsWith("image") ? "" : "; charset=utf-8"));
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}
}
