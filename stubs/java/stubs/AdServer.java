/*
 * Stand-in for the ad server behind com.netease.ad.net.AbstractAdRequester's URL constants
 * (http://ads.example/madr, /madrs, /madfeedback) and for the ads' pictures and .apk, on 127.0.0.1 only.
 * The app reaches it through the JVM's standard proxy settings, no URL in the code changes:
 *   -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>
 * Ads come from /ads/ads.json on the class path (stubs/ads/ads.json): a JSON array with one ad per line,
 * picked by its "category" and "location" text. Files are served from /ads/ by the URL's file name
 * (a dpi suffix _sh/_h/_m/_l is dropped: still_h.png is still.png).
 * By itself: java -cp stubs stubs/java/stubs/AdServer.java [port]      (default 8818)
 * In tests:  AdServer s = AdServer.startAsProxy(); s.failNext(1); s.requests; s.totals; s.stop(); s.close();
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdServer implements HttpHandler {
	static final int NEXT_REQ = 60; // seconds until the app asks again
	/** "METHOD path?query cookie=..." of every request seen */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	/** ad id -> {show, click}, summed over the /madfeedback posts */
	public final Map<String, int[]> totals = Collections.synchronizedMap(new TreeMap<String, int[]>());
	private volatile int failing = 0;
	private HttpServer server;

	public static AdServer start(int port) throws IOException {
		AdServer s = new AdServer();
		s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.server.createContext("/", s);
		s.server.start();
		return s;
	}

	public static void main(String[] args) throws IOException {
		AdServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8818);
		System.out.println("[AdServer] on 127.0.0.1:" + s.port() + ", use -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + s.port());
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** for tests: on a free port, with the JVM's http proxy settings pointed at it */
	public static AdServer startAsProxy() throws IOException {
		AdServer s = start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + s.port());
		return s;
	}

	/** for tests: stops and clears the proxy settings */
	public void close() {
		stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** the next n answers are status 500 */
	public void failNext(int n) {
		failing = n;
	}

	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath(), query = ex.getRequestURI().getRawQuery();
		String seen = ex.getRequestMethod() + " " + path + (query == null ? "" : "?" + query)
				+ " cookie=" + ex.getRequestHeaders().getFirst("Cookie");
		System.out.println("[AdServer] " + seen);
		requests.add(seen);
		byte[] body = read(ex.getRequestBody());
		Map<String, String> q = new HashMap<String, String>();
		for (String kv : query == null ? new String[0] : query.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
		String type = "application/json; charset=GB2312", text = null;
		byte[] out = null;
		if (failing > 0) {
			failing--;
			reply(ex, 500, type, new byte[0]);
			return;
		}
		if (path.equals("/madr")) {
			String ads = ads(q.get("category"), q.get("location"));
			// no ad for this place: an empty body, GetAdItemRequester's own "no ad, ask again in ten minutes"
			text = ads.isEmpty() ? "" : answer(ads);
		} else if (path.equals("/madrs")) {
			StringBuilder sb = new StringBuilder();
			for (String l : q.get("location").split(","))
				sb.append(sb.length() == 0 ? "[" : ",").append(answer(ads(q.get("category"), l)));
			text = sb.append("]").toString();
		} else if (path.equals("/madfeedback")) {
			Matcher m = Pattern.compile("\\{[^}]*\\}").matcher(new String(body, "UTF-8"));
			while (m.find()) {
				String id = field(m.group(), "id");
				int[] t = totals.computeIfAbsent(id, k -> new int[2]);
				t[0] += Integer.parseInt(field(m.group(), "show"));
				t[1] += Integer.parseInt(field(m.group(), "click"));
			}
			synchronized (totals) {
				for (Map.Entry<String, int[]> e : totals.entrySet())
					System.out.println("[AdServer] totals " + e.getKey() + " show=" + e.getValue()[0] + " click=" + e.getValue()[1]);
			}
			text = "{\"result\":\"0\"}";
		} else {
			String name = path.substring(path.lastIndexOf('/') + 1).replaceAll("_(sh|h|m|l)\\.", ".");
			InputStream in = AdServer.class.getResourceAsStream("/ads/" + name);
			type = name.endsWith(".gif") ? "image/gif" : name.endsWith(".png") ? "image/png"
					: "application/vnd.android.package-archive";
			out = in == null ? null : read(in);
		}
		if (text != null) out = text.getBytes("GB2312"); // GetAdItemRequester reads gb2312
		reply(ex, out == null ? 404 : 200, type, out == null ? new byte[0] : out);
	}

	/** the ads of the data file at this place, comma separated */
	static String ads(String category, String location) throws IOException {
		StringBuilder sb = new StringBuilder();
		String data = new String(read(AdServer.class.getResourceAsStream("/ads/ads.json")), "UTF-8");
		for (String line : data.split("\n")) {
			line = line.trim().replaceAll(",$", "");
			if (line.startsWith("{") && line.contains("\"category\":\"" + category + "\"")
					&& line.contains("\"location\":\"" + location + "\""))
				sb.append(sb.length() == 0 ? "" : ",").append(line);
		}
		return sb.toString();
	}

	static String answer(String ads) {
		return "{\"result\":\"0\",\"next_req\":" + NEXT_REQ + ",\"ads\":[" + ads + "]}";
	}

	static String field(String obj, String name) {
		Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"?([^\",}]*)").matcher(obj);
		return m.find() ? m.group(1) : null;
	}

	static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) != -1; ) bos.write(b, 0, n);
		in.close();
		return bos.toByteArray();
	}

	static void reply(HttpExchange ex, int code, String type, byte[] out) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}
}
