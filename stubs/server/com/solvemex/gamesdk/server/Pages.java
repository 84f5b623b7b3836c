/*
 * Platform server replacement for local runs and tests (not the real platform server): its game
 * centre (games.tsv beside this file), ads, plain web pages (store, customer service, clause,
 * privacy, fans) and the one placeholder image that answers every image address.
 */
package com.solvemex.gamesdk.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

class Pages {

	/** The config keys answered as signed form POSTs. */
	static final Set<String> API = new HashSet<String>(Arrays.asList("register_quick_url", "register_url",
			"login_url", "login_auto_url", "openid_url", "change_password_url", "forget_password_url",
			"ignore_change_url", "bindingCheck_url", "binding_url", "binding_account_url", "setServer_url",
			"setRole_url", "heartbeatReporting_url", "networkerror_url", "ads_url", "adclick_url",
			"getSdkRuntimeConf_url", "billing_url", "billingCancelOrder_url", "deposits_url", "game_list_url",
			"ad_list_url", "game_detail_url", "floatads_url", "fullscreenads_url"));

	/** Google Play items of the store: sku, gold, amount (TWD). */
	static final String[][] ITEMS = { { "gold_100", "100", "30" }, { "gold_500", "500", "150" },
			{ "gold_1200", "1200", "330" } };

	static final int GAME_CENTRE_OK = 16;
	private static byte[] png;

	private final PlatformServer server;
	private final List<String[]> games = new ArrayList<String[]>();

	Pages(PlatformServer server) throws IOException {
		this.server = server;
		InputStream in = Pages.class.getResourceAsStream("games.tsv");
		if (in == null) {
			throw new IOException("games.tsv is not on the class path");
		}
		BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		for (String line; (line = r.readLine()) != null;) {
			if (!line.startsWith("#") && !line.trim().isEmpty()) {
				games.add(line.split("\t", -1));
			}
		}
		r.close();
	}

	private Map<String, Object> game(String[] g) {
		String img = server.base + "/img/" + g[1];
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("name", g[0]);
		m.put("alias", g[1]);
		m.put("type", g[2]);
		m.put("size", g[3]);
		m.put("stars", Integer.parseInt(g[4]));
		m.put("package_name", g[5]);
		m.put("link", g[6].isEmpty() ? "" : server.base + "/apk/" + g[1] + ".apk");
		m.put("date", g[8]);
		m.put("info", g[9]);
		m.put("os", "android");
		m.put("icon", img + "_icon.png");
		m.put("picture", img + "_picture.png");
		List<Object> pics = new ArrayList<Object>();
		for (int i = 1; i <= 3; i++) {
			Map<String, Object> pic = new LinkedHashMap<String, Object>();
			pic.put("picture", img + "_shot" + i + ".png");
			pics.add(pic);
		}
		m.put("sdk_pic", pics);
		return m;
	}

	String gameList(Map<String, String> p) {
		int page, limit;
		try {
			page = Integer.parseInt(Accounts.value(p, "page"));
			limit = Integer.parseInt(Accounts.value(p, "limit"));
		} catch (NumberFormatException e) {
			page = limit = 0;
		}
		if (page < 1 || limit < 1) {
			return PlatformServer.answer(Accounts.BAD_PARAMS, "page and limit must be positive numbers", null);
		}
		List<Object> rows = new ArrayList<Object>();
		long from = (long) (page - 1) * limit;
		for (long i = from; i < Math.min(games.size(), from + limit); i++) {
			rows.add(game(games.get((int) i)));
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("next", from + limit < games.size());
		data.put("rows", rows);
		return PlatformServer.answer(GAME_CENTRE_OK, "OK", data);
	}

	String adList() {
		List<Object> ads = new ArrayList<Object>();
		for (String[] g : games) {
			if ("y".equals(g[7])) {
				Map<String, Object> ad = new LinkedHashMap<String, Object>();
				ad.put("game", g[1]);
				ad.put("image", server.base + "/img/" + g[1] + "_ad.png");
				ads.add(ad);
			}
		}
		return PlatformServer.answer(GAME_CENTRE_OK, "OK", ads);
	}

	String gameDetail(Map<String, String> p) {
		for (String[] g : games) {
			if (g[1].equals(p.get("alias"))) {
				return PlatformServer.answer(GAME_CENTRE_OK, "OK", game(g));
			}
		}
		return PlatformServer.answer(Accounts.NO_ACCOUNT, "No game " + p.get("alias"), null);
	}

	/** Ads of the three link kinds: a web page, the store, a package to download. */
	private List<Object> ads(int firstId) {
		String[] links = { server.base + "/fb_site", "market://details?id=com.solvemex.demo.puzzlegarden",
				"com.solvemex.demo.kingdomsaga" };
		List<Object> ads = new ArrayList<Object>();
		for (int i = 0; i < links.length; i++) {
			Map<String, Object> ad = new LinkedHashMap<String, Object>();
			ad.put("id", String.valueOf(firstId + i));
			ad.put("pic", server.base + "/img/ad" + (firstId + i) + ".png");
			ad.put("link", links[i]);
			ads.add(ad);
		}
		return ads;
	}

	String floatAds() {
		Map<String, Object> conf = new LinkedHashMap<String, Object>();
		conf.put("interval", String.valueOf(server.floatAdInterval)); // seconds hidden
		conf.put("maintain", String.valueOf(server.floatAdMaintain)); // seconds shown
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("ads", ads(101));
		data.put("conf", conf);
		return PlatformServer.answer(0, "OK", data);
	}

	String fullscreenAds() {
		return PlatformServer.answer(0, "OK", ads(201));
	}

	/**
	 * deposit_head_url: the address to redirect to (redirect_url, with the username for the store
	 * page), or a page: a refusal for a bad sign, outTime when the login is not the last one.
	 */
	String head(Map<String, String> p) {
		if (!PlatformServer.signedHead(p)) {
			return html("Refused", "<p>Sign check failed</p>");
		}
		Accounts.Account a = server.accounts().find(p.get("username"));
		if (a == null || !Accounts.isLastLogin(a, Accounts.value(p, "timestamp"), Accounts.value(p, "accesstoken"))) {
			return html("Login expired", "<script>android.outTime('message:The login has expired, please sign in again');</script>");
		}
		String url = Accounts.value(p, "redirect_url");
		try {
			if (url.startsWith("http%3A")) {
				url = URLDecoder.decode(url, "UTF-8");
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		if (!url.contains("username=")) {
			url += (url.contains("?") ? "&" : "?") + "username=" + clean(a.username);
		}
		return url.replace(" ", "%20");
	}

	/** The plain web pages, or null for any other address. */
	String page(String key, Map<String, String> p) {
		String close = "<p><a href=\"#\" onclick=\"android.closeButton()\">Close</a></p>";
		switch (key) {
		case "deposit_url":
			return html("Store", googlePlay(p) + ("1".equals(p.get("nogash")) ? ""
					: "<p><a href=\"#\" onclick=\"android.MyCardBilling('" + server.base
							+ "/deposit_payment_url')\">Other payment</a></p>") + close);
		case "deposit_item_url":
			return html("Point cards", "<p><a href=\"#\" onclick=\"android.MyCardPoint('" + server.base
					+ "/deposit_payment_url')\">Buy points with a card</a></p>" + close);
		case "deposit_payment_url":
			return html("Payment", googlePlay(p) + close);
		case "customer_url":
			return html("Customer service", "<p>Server " + clean(p.get("servername")) + ", role " + clean(p.get("role"))
					+ ", account " + clean(p.get("username")) + "</p><form><textarea name=\"question\"></textarea>"
					+ "<input type=\"file\" name=\"picture\" accept=\"image/*\"><input type=\"submit\" value=\"Send\"></form>" + close);
		case "clause_url":
			return html("Terms of use", "<p>These are the terms of use of the game platform.</p>");
		case "privacy_url":
			return html("Privacy", "<p>The platform keeps only what the account needs.</p>");
		case "fb_site":
			return html("Fans", "<p>News and events of the game's fans.</p>");
		default:
			return null;
		}
	}

	/**
	 * The Google Play items: each calls android.deposit with the order string that
	 * BillingManager.saveData and DepositsActivity read: comma-separated key:value parts, the
	 * first nine oid, timestamp, username, role, game, server, currency, amount, gold, the 18th
	 * gas:sku.
	 */
	private String googlePlay(Map<String, String> p) {
		StringBuilder sb = new StringBuilder("<ul>");
		for (String[] item : ITEMS) {
			String order = "oid:" + server.accounts().newOid() + ",timestamp:" + PlatformServer.now()
					+ ",username:" + clean(p.get("username")) + ",role:" + clean(p.get("role"))
					+ ",game:" + clean(p.get("game")) + ",server:" + clean(p.get("server"))
					+ ",currency:TWD,amount:" + item[2] + ",gold:" + item[1]
					+ ",roleid:" + clean(p.get("roleid")) + ",paycode:google_play,item:" + item[0]
					+ ",info:" + clean(p.get("info")) + ",extra:" + clean(p.get("extra"))
					+ ",package:" + clean(p.get("package_name")) + ",remark:" + clean(p.get("remark"))
					+ ",simoperator:" + clean(p.get("simoperator")) + ",gas:" + item[0];
			sb.append("<li><a href=\"#\" onclick=\"android.deposit('").append(order).append("')\">")
					.append(item[1]).append(" gold, TWD ").append(item[2]).append(" (Google Play)</a></li>");
		}
		return sb.append("</ul>").toString();
	}

	/** A value fit for a key:value part inside a JavaScript string in an HTML attribute. */
	private static String clean(String s) {
		return s == null ? "" : s.replaceAll("[,:'\"<>&\\\\\\r\\n]", "");
	}

	private static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
				+ title + "</h1>" + body + "</body></html>";
	}

	/** The placeholder image: a plain blue square. */
	static synchronized byte[] png() throws IOException {
		if (png == null) {
			BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			g.setColor(new Color(0x3F7FBF));
			g.fillRect(0, 0, 96, 96);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "png", out);
			png = out.toByteArray();
		}
		return png;
	}
}
