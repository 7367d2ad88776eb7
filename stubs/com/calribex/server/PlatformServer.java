package com.calribex.server;

import com.calribex.control.Tools;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the platform's game server (accounts, wallet, gifts, orders), which is not
 * available here: an in-memory HTTP server on loopback serving what the SDK calls. The game (the
 * example, the tests) fills its accounts, purchases and gifts, and points XmwTimeData.ahost and
 * ohost at url().
 */
public class PlatformServer implements HttpHandler {

	public static class Account {
		public String password = "";
		public String payPassword = "";
		public int coin;
		public boolean guest;
	}

	public static class Card {
		public String id, title, content, howuse, url = "", time;
		public int all;
		public Deque<String> codes = new ArrayDeque<String>();
		public Set<String> drawnBy = new HashSet<String>();
	}

	public final Map<String, Account> accounts = new HashMap<String, Account>();
	/** The game's purchases: serial to amount in yuan. */
	public final Map<String, Integer> purchases = new HashMap<String, Integer>();
	public final Map<String, Card> cards = new LinkedHashMap<String, Card>();
	private final Map<String, String> orders = new HashMap<String, String>();
	public double zhekou = 1;
	public String payqq = "";
	/** Coin payments up to this many yuan need no pay password. */
	public int smallAmount;
	private HttpServer server;

	public static PlatformServer start() throws IOException {
		PlatformServer platform = new PlatformServer();
		platform.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		platform.server.createContext("/", platform);
		platform.server.start();
		return platform;
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		Map<String, String> p = parse(exchange.getRequestURI().getRawQuery());
		p.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		Object body;
		try {
			body = route(exchange.getRequestURI().getPath(), p);
		} catch (JSONException e) {
			body = null;
		}
		byte[] bytes = (body == null ? "{\"error\":\"not found\"}" : body.toString()).getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** The answer for one request, or null for 404. */
	private Object route(String path, Map<String, String> p) throws JSONException {
		JSONObject out = new JSONObject();
		Account account = accounts.get(p.get("account"));
		String serial = p.get("serial");
		switch (path) {
		case "/users":
			return account == null ? null : out.put("wallet", new JSONObject().put("coin", String.valueOf(account.coin)));
		case "/contacts":
			return out.put("payqq", payqq);
		case "/config":
			return out.put("zhekou", zhekou);
		case "/cards":
			JSONArray list = new JSONArray();
			for (Card card : cards.values()) {
				list.put(new JSONObject().put("id", card.id).put("title", card.title).put("all", String.valueOf(card.all))
						.put("resum", String.valueOf(card.codes.size())).put("content", card.content).put("howuse", card.howuse)
						.put("is_draw", card.drawnBy.contains(p.get("access_token")) ? "1" : "0").put("url", card.url).put("time", card.time));
			}
			return list;
		case "/cards/draw":
			Card card = cards.get(p.get("id"));
			if (card == null) {
				return null;
			}
			String code = card.codes.poll();
			if (code != null) {
				card.drawnBy.add(p.get("access_token"));
			}
			return out.put("cardpass", code == null ? "" : code);
		case "/users/transfer":
			if (account == null || !account.guest) {
				return out.put("error_description", "该账号不是游客账号");
			}
			if (accounts.containsKey(p.get("username"))) {
				return out.put("error_description", "用户名已存在");
			}
			accounts.remove(p.get("account"));
			account.guest = false;
			account.password = p.get("password");
			accounts.put(p.get("username"), account);
			return out.put("is_guest", "0");
		case "/orders":
			String signed = "account=" + p.get("account") + "&amount=" + p.get("amount") + "&client_id=" + p.get("client_id") + "&payment=" + p.get("payment")
					+ (p.containsKey("purchase_serial") ? "&purchase_serial=" + p.get("purchase_serial") : "") + "&timestamp=" + p.get("timestamp");
			if (account == null || !md5(signed).equals(p.get("sign"))) {
				return out.put("error_description", "签名错误");
			}
			String price = String.format("%.2f", Integer.parseInt(p.get("amount")) * Math.min(zhekou, 1));
			String order = "O" + (orders.size() + 1);
			orders.put(order, price);
			return out.put("serial", order).put("amount", price);
		case "/orders/weixin_new":
			return orders.containsKey(serial) ? out.put("token_id", md5("token" + serial)) : out.put("error_description", "订单不存在");
		case "/orders/ipaynow_weixin":
			return orders.containsKey(serial) ? out.put("sign", md5(p.get("param") + "&" + serial)) : out.put("error_description", "订单不存在");
		case "/orders/payeco":
			return orders.containsKey(serial) ? out.put("MerchOrderId", serial).put("Amount", orders.get(serial)) : out.put("error", "订单不存在");
		case "/purchases/pay":
			Integer amount = purchases.get(serial);
			if (account == null || amount == null) {
				return out.put("error", "order");
			}
			String password = p.get("password");
			if (!password.equals(account.payPassword) && !(password.isEmpty() && amount <= smallAmount)) {
				return out.put("error", "password");
			}
			if (account.coin < amount * 10) {
				return out.put("error", "coin");
			}
			account.coin -= amount * 10;
			purchases.remove(serial);
			return out.put("status", "success");
		default:
			return null;
		}
	}

	private static String md5(String s) {
		try {
			return Tools.EncodeMD5Hex(s);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static Map<String, String> parse(String query) {
		Map<String, String> params = new HashMap<String, String>();
		if (query != null && !query.isEmpty()) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

}
