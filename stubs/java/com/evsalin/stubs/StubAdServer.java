/*
 * StubAdServer: a plain stand-in for the SDK's ad server, which can't be had.
 * It is used by the tests and the example only; it is not part of the SDK.
 * It answers ads from inventory.json, counts tracking events, serves the
 * creatives and keeps an in-memory rewards wallet.
 */
package com.evsalin.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubAdServer {

	private static final String[] EVENTS = {"impression", "click", "ready", "start", "firstquartile",
		"midpoint", "thirdquartile", "complete", "pause", "resume"};

	private final HttpServer server;
	private final ExecutorService executor;
	private final JSONArray inventory;
	private final Map<String, AtomicInteger> counts = new ConcurrentHashMap<String, AtomicInteger>();
	private final AtomicInteger adRequests = new AtomicInteger();
	private volatile Map<String, String> lastAdRequest = Collections.emptyMap();
	private final Map<String, Integer> wallets = new HashMap<String, Integer>();

	private StubAdServer(int port) throws IOException {
		try {
			inventory = new JSONArray(new String(readResource("/inventory.json"), StandardCharsets.UTF_8));
		} catch (JSONException e) {
			throw new IOException("bad inventory.json: " + e.getMessage());
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				try {
					dispatch(ex);
				} catch (Exception e) {
					System.out.println("error " + e);
					send(ex, 500, "text/plain", null);
				} finally {
					ex.close();
				}
			}
		});
		server.start();
	}

	public static StubAdServer start(int port) throws IOException {
		return new StubAdServer(port);
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public int count(String event) {
		AtomicInteger c = counts.get(event);
		return c == null ? 0 : c.get();
	}

	public int adRequests() {
		return adRequests.get();
	}

	public Map<String, String> lastAdRequest() {
		return lastAdRequest;
	}

	private void dispatch(HttpExchange ex) throws IOException, JSONException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = parseQuery(ex.getRequestURI().getRawQuery());
		if (path.equals("/ad")) {
			ad(ex, q);
		} else if (path.equals("/track")) {
			String ev = q.getOrDefault("ev", "");
			counts.computeIfAbsent(ev, k -> new AtomicInteger()).incrementAndGet();
			System.out.println("track " + ev + " ad=" + q.get("ad"));
			send(ex, 200, null, null);
		} else if (path.startsWith("/creative/")) {
			creative(ex, path.substring("/creative/".length()));
		} else if (path.equals("/click")) {
			creative(ex, "page.html");
		} else if (path.equals("/wallet")) {
			wallet(ex, q);
		} else {
			send(ex, 404, null, null);
		}
	}

	private void ad(HttpExchange ex, Map<String, String> q) throws IOException, JSONException {
		adRequests.incrementAndGet();
		lastAdRequest = Collections.unmodifiableMap(q);
		System.out.println("ad request " + q);
		JSONObject entry = find(q);
		if (entry == null) {
			System.out.println("no fill");
			send(ex, 204, null, null);
			return;
		}
		JSONObject ad = new JSONObject(entry.getJSONObject("ad").toString().replace("{base}", url()));
		String id = ad.optString("id");
		JSONObject tracking = new JSONObject();
		for (String ev : EVENTS) {
			tracking.put(ev, new JSONArray().put(url() + "/track?ev=" + ev + "&ad=" + id));
		}
		ad.put("tracking", tracking);
		System.out.println("answered ad " + id);
		send(ex, 200, "application/json", ad.toString().getBytes(StandardCharsets.UTF_8));
	}

	private JSONObject find(Map<String, String> q) {
		String fn = q.getOrDefault("fn", "");
		String adtype = q.get("adtype");
		for (int i = 0; i < inventory.length(); i++) {
			JSONObject e = inventory.optJSONObject(i);
			if (e == null || !hasType(e.optJSONArray("adtypes"), adtype)) continue;
			boolean fits = true;
			JSONObject match = e.optJSONObject("match");
			for (Map.Entry<String, String> p : q.entrySet()) {
				if (!p.getKey().startsWith("admc_")) continue;
				String key = p.getKey().substring(5);
				if (match == null || !match.has(key) || !match.optString(key).equals(p.getValue())) fits = false;
			}
			for (String net : fn.split("_")) {
				if (net.length() > 0 && net.equals(e.optString("adnetwork"))) fits = false;
			}
			if (fits) return e;
		}
		return null;
	}

	private static boolean hasType(JSONArray types, String adtype) {
		if (types == null || adtype == null) return false;
		for (int i = 0; i < types.length(); i++) {
			if (types.optString(i).equals(adtype.trim())) return true;
		}
		return false;
	}

	private void creative(HttpExchange ex, String file) throws IOException {
		byte[] data = null;
		if (file.length() > 0 && !file.contains("/") && !file.contains("..")) {
			try {
				data = readResource("/creatives/" + file);
			} catch (IOException e) { // absent: 404 below
			}
		}
		if (data == null) {
			send(ex, 404, null, null);
			return;
		}
		String type = "application/octet-stream";
		if (file.endsWith(".png")) type = "image/png";
		else if (file.endsWith(".mp4")) type = "video/mp4";
		else if (file.endsWith(".html")) type = "text/html; charset=utf-8";
		send(ex, 200, type, data);
	}

	private void wallet(HttpExchange ex, Map<String, String> q) throws IOException, JSONException {
		String action = q.getOrDefault("action", "status");
		int coins = toInt(q.get("coins"));
		String key = q.get("appid") + "|" + q.get("uid");
		boolean ok = true;
		int balance;
		synchronized (wallets) {
			Integer old = wallets.get(key);
			balance = old == null ? 0 : old.intValue();
			String log = q.getOrDefault("ftrac", "");
			for (String step : log.split(",")) {
				step = step.trim();
				if (step.length() < 2) continue;
				int n = toInt(step.substring(1));
				if (step.charAt(0) == 'c') balance += n;
				else if (step.charAt(0) == 'd' && n <= balance) balance -= n;
			}
			if (action.equals("credit")) {
				balance += coins;
			} else if (action.equals("debit")) {
				if (balance < coins) ok = false;
				else balance -= coins;
			}
			if (ok) wallets.put(key, balance);
			else balance = old == null ? 0 : old.intValue();
		}
		System.out.println("wallet " + action + " " + coins + " " + (ok ? "success" : "failed") + " balance=" + balance);
		JSONObject res = new JSONObject().put("action", action).put("status", ok ? "success" : "failed")
			.put("curr", q.getOrDefault("curr", "")).put("coins", String.valueOf(balance)).put("ftrac", "");
		send(ex, 200, "application/json", res.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static int toInt(String s) {
		try {
			return s == null ? 0 : Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static Map<String, String> parseQuery(String raw) throws IOException {
		Map<String, String> q = new LinkedHashMap<String, String>();
		if (raw == null) return q;
		for (String pair : raw.split("&")) {
			if (pair.length() == 0) continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			q.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
		return q;
	}

	private static byte[] readResource(String name) throws IOException {
		InputStream in = StubAdServer.class.getResourceAsStream(name);
		if (in == null) throw new IOException("missing resource " + name);
		try {
			return in.readAllBytes();
		} finally {
			in.close();
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		if (type != null) ex.getResponseHeaders().set("Content-Type", type);
		if (body == null || body.length == 0) {
			ex.sendResponseHeaders(code, -1);
			return;
		}
		ex.sendResponseHeaders(code, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		StubAdServer s = start(port);
		System.out.println("stub ad server at " + s.url());
	}
}
