/*
 * Stand-in for the app's backend: the PHP endpoints under /iphone/, the RSS feeds, the forum,
 * About us and Help pages, images and audio files. A small JDK HTTP server on a free loopback
 * port that answers by path, whatever the Host header (the app reaches its fixed hosts through
 * the JVM's http.proxyHost/http.proxyPort). Every answer is computed from the request and the
 * data files in stubs/backend/data/; values inside JSON are URL-encoded (the app decodes them).
 * Signed calls must carry sign = MD5 hex of (key + salt) for a key the app uses, else 403.
 * Contact messages are appended, one line each, to target/backend/contact_messages.txt.
 */
package backend;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class BackendServer implements HttpHandler {

	static final Path DATA = Paths.get("stubs/backend/data");
	static final Path CONTACTS = Paths.get("target/backend/contact_messages.txt");
	static final List<String> KEYS = Arrays.asList("coco", "SIGN_KEY_PLACEHOLDER");
	static final List<String> SIGNED = Arrays.asList("get_all_data.php", "get_sub_cats.php",
			"get_cat_audio.php", "get_admin_email.php", "get_last_push.php", "post_contact.php");
	static final String JSON = "application/json; charset=UTF-8";
	static final String HTML = "text/html; charset=UTF-8";

	private final HttpServer server;
	private final ExecutorService pool = Executors.newCachedThreadPool();

	private BackendServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this);
		server.setExecutor(pool);
		server.start();
	}

	public static BackendServer start() throws IOException {
		return new BackendServer();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			String host = ex.getRequestHeaders().getFirst("Host");
			String base = "http://" + (host != null ? host : server.getAddress().getHostString() + ":" + port());
			String name = path.substring(path.lastIndexOf('/') + 1);
			if (path.startsWith("/iphone/") && SIGNED.contains(name) && !signed(q)) {
				send(ex, 403, JSON, "{\"success\":\"0\",\"error\":\"invalid sign\"}");
			} else if (path.equals("/iphone/get_all_data.php")) {
				List<String> out = new ArrayList<String>();
				for (String[] r : rows("rss.txt"))
					out.add(obj("id", r[0], "feed_type", r[1], "url", base + r[2]));
				send(ex, 200, JSON, "{\"rss\":[" + String.join(",", out) + "]}");
			} else if (path.equals("/iphone/get_sub_cats.php")) {
				send(ex, 200, JSON, subCats(q.get("cat_id")));
			} else if (path.equals("/iphone/get_cat_audio.php")) {
				send(ex, 200, JSON, catAudio(q.get("cat_id"), base));
			} else if (path.equals("/iphone/get_admin_email.php")) {
				send(ex, 200, JSON, obj("email", text("admin_email.txt").trim()));
			} else if (path.equals("/iphone/get_last_push.php")) {
				List<String> out = new ArrayList<String>();
				for (String[] r : rows("push.txt"))
					out.add(obj("id", r[0], "msg_body", r[1]));
				send(ex, 200, JSON, "{\"success\":\"1\",\"data\":[" + String.join(",", out) + "]}");
			} else if (path.equals("/iphone/post_contact.php")) {
				contact(q);
				send(ex, 200, JSON, "{\"success\":\"1\"}");
			} else if (path.equals("/iphone/get_tweets.php")) {
				List<String> out = new ArrayList<String>();
				for (String[] r : rows("tweets.txt"))
					out.add("{\"text\":\"" + enc(r[3]) + "\",\"id_str\":\"" + enc(r[0]) + "\",\"user\":"
							+ obj("screen_name", r[1], "profile_image_url", base + "/images/" + r[2] + "_normal.png") + "}");
				send(ex, 200, JSON, "[" + String.join(",", out) + "]");
			} else if (path.equals("/iphone/get_content.php")) {
				send(ex, 200, HTML, text("pages/about.html"));
			} else if (path.equals("/iphone/get_help.php")) {
				send(ex, 200, HTML, text("pages/help.html"));
			} else if (path.equals("/forum.php")) {
				send(ex, 200, HTML, text("pages/forum.html"));
			} else if (path.matches("/feeds/[^/]+\\.xml") && Files.isRegularFile(DATA.resolve(path.substring(1).replace(".xml", ".txt")))) {
				send(ex, 200, "application/rss+xml; charset=UTF-8", rss(name.replace(".xml", ""), base));
			} else if (path.matches("/(images|audio)/[^/]+") && Files.isRegularFile(DATA.resolve(path.substring(1)))) {
				String type = name.endsWith(".png") ? "image/png" : name.endsWith(".mp3") ? "audio/mpeg" : "audio/aac";
				send(ex, 200, type, Files.readAllBytes(DATA.resolve(path.substring(1))));
			} else {
				send(ex, 404, "text/plain", "not found");
			}
		} finally {
			ex.close();
		}
	}

	// sub-categories of catId (total_videos = audio items directly in it), then one entry that is no category
	String subCats(String catId) throws IOException {
		List<String> out = new ArrayList<String>();
		for (String[] c : rows("categories.txt"))
			if (c[1].equals(catId))
				out.add(obj("id", c[0], "cat_name", c[2], "total_videos", String.valueOf(audioOf(c[0]).size())));
		out.add(obj("total_records", String.valueOf(out.size())));
		return "{\"audio_category\":[" + String.join(",", out) + "]}";
	}

	String catAudio(String catId, String base) throws IOException {
		String catName = "";
		for (String[] c : rows("categories.txt"))
			if (c[0].equals(catId))
				catName = c[2];
		List<String> out = new ArrayList<String>();
		for (String[] a : audioOf(catId)) {
			List<String> kv = new ArrayList<String>(Arrays.asList("id", a[0], "cat_name", catName, "title", a[2]));
			if (!a[3].equals("-"))
				kv.addAll(Arrays.asList("mp3_audio", base + "/audio/" + a[3]));
			if (!a[4].equals("-"))
				kv.addAll(Arrays.asList("audio", base + "/audio/" + a[4]));
			kv.addAll(Arrays.asList("duration", a[5], "datecreated", a[6]));
			out.add(obj(kv.toArray(new String[0])));
		}
		return "{\"audio\":[" + String.join(",", out) + "]}";
	}

	List<String[]> audioOf(String catId) throws IOException {
		List<String[]> out = new ArrayList<String[]>();
		for (String[] a : rows("audio.txt"))
			if (a[1].equals(catId))
				out.add(a);
		return out;
	}

	synchronized void contact(Map<String, String> q) throws IOException {
		StringBuilder line = new StringBuilder();
		for (String k : new String[] { "device_token", "username", "email", "subject", "category", "message" })
			line.append(k).append('=').append(q.getOrDefault(k, "").replaceAll("[\t\r\n]+", " ")).append(k.equals("message") ? "\n" : "\t");
		Files.createDirectories(CONTACTS.toAbsolutePath().getParent());
		Files.write(CONTACTS, line.toString().getBytes(StandardCharsets.UTF_8),
				StandardOpenOption.CREATE, StandardOpenOption.APPEND);
	}

	String rss(String type, String base) throws IOException {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\" xmlns:content=\"http://purl.org/rss/1.0/modules/content/\">\n"
				+ "<channel><title>Sample Firm " + type + "</title><link>{base}/</link><description>Sample Firm " + type + " feed</description>\n");
		List<String[]> items = rows("feeds/" + type + ".txt");
		for (int i = 0; i < items.size(); i++) {
			String[] r = items.get(i);
			sb.append("<item><title>" + r[0] + "</title><link>{base}/" + type + "/" + (i + 1) + "</link><pubDate>" + r[1]
					+ "</pubDate><description><![CDATA[" + r[2] + "]]></description>");
			if (type.equals("video"))
				sb.append("<media:thumbnail url=\"{base}/images/thumb" + (i % 4 + 1) + ".png\"/><media:content url=\"http://youtube.com/v/" + r[3] + "\"/>");
			if (type.equals("blog"))
				sb.append("<content:encoded><![CDATA[" + r[3] + "]]></content:encoded>");
			sb.append("</item>\n");
		}
		return sb.append("</channel></rss>\n").toString().replace("{base}", base);
	}

	static boolean signed(Map<String, String> q) throws IOException {
		String salt = q.get("salt"), sign = q.get("sign");
		if (salt == null || sign == null)
			return false;
		for (String k : KEYS)
			if (md5(k + salt).equals(sign))
				return true;
		return false;
	}

	static String md5(String s) throws IOException {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, d));
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}

	static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null)
			for (String p : raw.split("&")) {
				int e = p.indexOf('=');
				q.put(URLDecoder.decode(e < 0 ? p : p.substring(0, e), StandardCharsets.UTF_8),
						e < 0 ? "" : URLDecoder.decode(p.substring(e + 1), StandardCharsets.UTF_8));
			}
		return q;
	}

	// tab-separated rows of a data file, skipping blank and "#" lines
	static List<String[]> rows(String file) throws IOException {
		List<String[]> out = new ArrayList<String[]>();
		for (String l : Files.readAllLines(DATA.resolve(file), StandardCharsets.UTF_8))
			if (!l.isEmpty() && !l.startsWith("#"))
				out.add(l.split("\t"));
		return out;
	}

	static String text(String file) throws IOException {
		return new String(Files.readAllBytes(DATA.resolve(file)), StandardCharsets.UTF_8);
	}

	// a JSON object of URL-encoded string values from key, value pairs
	static String obj(String... kv) {
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i < kv.length; i += 2)
			sb.append(i > 0 ? "," : "").append('"').append(kv[i]).append("\":\"").append(enc(kv[i + 1])).append('"');
		return sb.append('}').toString();
	}

	static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	static void send(HttpExchange ex, int code, String type, String body) throws IOException {
		send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		ex.getResponseBody().write(body);
	}
}
