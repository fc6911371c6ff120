/*
 * Stand-in for the app's content server, which cannot be had: a small HTTP server (JDK
 * com.sun.net.httpserver) over a content folder. Every answer is computed from the request and
 * the folder:
 *   /check_version.xml  version check (uuid, app_version, data_version) as VersionInfoParser reads it
 *   /package.zip        content package: the folder's package/ files plus a manifest.xml built from them
 *   /form/...           targets of <http>: GET or POST (urlencoded or multipart), fields are kept
 *   /beacon_stamp.xml   beacon stamp API (appkey, uiid, buid, bid) as Communicator reads it
 *   anything else       the folder's file at that path, or 404
 * The settings are the folder's server.properties; a system property "contentserver.KEY"
 * overrides KEY (for example contentserver.app_context=appContext_side.xml picks the side menu).
 */
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ContentServer {

	/** The sample content shipped beside this server. */
	public static final File SAMPLE_CONTENT = new File("stubs/contentserver/content");

	private static final String PACKAGE_DIR = "package";
	private static final String APP_CONTEXT = "appContext.xml";

	private final File folder;
	private final Properties settings = new Properties();
	private final HttpServer http;
	/** Fields received by the form targets, one map per request, in arrival order. */
	private final List<Map<String, String>> forms = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	/** Beacon check-ins seen so far: uiid, buid and bid of each. */
	private final Set<String> stamps = Collections.synchronizedSet(new HashSet<String>());

	/**
	 * @param folder content folder (server.properties, package/ and the files served as they are)
	 * @param port   port on 127.0.0.1 (the app's URLs name no port, so 80)
	 */
	public ContentServer(File folder, int port) throws IOException {
		this.folder = folder;
		try (InputStream in = new FileInputStream(new File(folder, "server.properties"))) {
			settings.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
		}
		for (String key : System.getProperties().stringPropertyNames()) {
			if (key.startsWith("contentserver.")) {
				settings.setProperty(key.substring("contentserver.".length()), System.getProperty(key));
			}
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
	}

	public void start() {
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	/** Serves the bytes at the path from now on, in place of what the folder has there. */
	public void serve(String path, byte[] body) {
		http.createContext(path, ex -> reply(ex, 200, contentType(path), body));
	}

	public Properties settings() {
		return settings;
	}

	public List<Map<String, String>> receivedForms() {
		return forms;
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> query = parseUrlEncoded(ex.getRequestURI().getRawQuery());
			if (path.equals("/check_version.xml")) {
				reply(ex, 200, "text/xml", versionCheck(ex, query));
			} else if (path.equals("/package.zip")) {
				reply(ex, 200, "application/zip", buildPackage());
			} else if (path.equals("/beacon_stamp.xml")) {
				reply(ex, 200, "text/xml", beaconStamp(query));
			} else if (path.startsWith("/form/")) {
				Map<String, String> fields = new LinkedHashMap<String, String>(query);
				fields.putAll(readBodyFields(ex));
				forms.add(fields);
				reply(ex, 200, "text/xml", xml("<result><code>200</code><msg>" + esc("received " + fields.keySet()) + "</msg></result>"));
			} else {
				File file = new File(folder, path).getCanonicalFile();
				if (!file.getPath().startsWith(folder.getCanonicalPath() + File.separator) || !file.isFile()) {
					reply(ex, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
				} else {
					reply(ex, 200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
				}
			}
		} catch (Exception e) {
			reply(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** 400 when app_version is below min_app_version, 300 when data_version is not the folder's, else 200. */
	private byte[] versionCheck(HttpExchange ex, Map<String, String> q) throws IOException {
		String uiid = q.get("uuid");
		if (uiid == null || uiid.isEmpty()) {
			uiid = UUID.randomUUID().toString().replace("-", "");
		}
		String dataVersion = settings.getProperty("data_version");
		String code;
		String msg;
		String download = "";
		if (compareVersions(q.get("app_version"), settings.getProperty("min_app_version")) < 0) {
			code = "400";
			msg = settings.getProperty("update_message");
		} else if (!dataVersion.equals(q.get("data_version"))) {
			code = "300";
			msg = "";
			String url = "http://" + ex.getRequestHeaders().getFirst("Host") + "/package.zip";
			download = "<download_url hash=\"" + md5(buildPackage()) + "\">" + esc(url) + "</download_url>";
		} else {
			code = "200";
			msg = "";
		}
		return xml("<result><code>" + code + "</code><msg>" + esc(msg) + "</msg></result>"
				+ "<info><versions><app>" + esc(settings.getProperty("min_app_version")) + "</app><data>" + esc(dataVersion) + "</data></versions>"
				+ download
				+ "<appstore_url>" + esc(settings.getProperty("appstore_url")) + "</appstore_url>"
				+ "<uiid>" + esc(uiid) + "</uiid>"
				+ "<sender_id>" + esc(settings.getProperty("sender_id", "")) + "</sender_id></info>");
	}

	/** The package/ files (only the appContext that app_context names, stored as appContext.xml) and their manifest. */
	public byte[] buildPackage() throws IOException {
		File root = new File(folder, PACKAGE_DIR);
		String chosen = settings.getProperty("app_context", APP_CONTEXT);
		TreeMap<String, File> files = new TreeMap<String, File>();
		collect(root, "", files);
		files.keySet().removeIf(name -> name.matches("appContext[^/]*\\.xml"));
		files.put(APP_CONTEXT, new File(root, chosen));

		StringBuilder ops = new StringBuilder();
		Set<String> dirs = new HashSet<String>();
		for (String name : files.keySet()) {
			for (int i = name.indexOf('/'); i > 0; i = name.indexOf('/', i + 1)) {
				if (dirs.add(name.substring(0, i))) {
					ops.append("<mkdir>").append(esc(name.substring(0, i))).append("</mkdir>");
				}
			}
			ops.append("<update hash=\"").append(md5(Files.readAllBytes(files.get(name).toPath()))).append("\">")
					.append(esc(name)).append("</update>");
		}
		byte[] manifest = xml("<info><versions><to>" + esc(settings.getProperty("data_version")) + "</to></versions></info>"
				+ "<operations>" + ops + "</operations>");

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			putEntry(zip, "manifest.xml", manifest);
			for (Map.Entry<String, File> e : files.entrySet()) {
				putEntry(zip, e.getKey(), Files.readAllBytes(e.getValue().toPath()));
			}
		}
		return bytes.toByteArray();
	}

	/** SUCCESS with notification ON on a user's first check-in at a region, DUPLICATE after; ERROR without an appkey. */
	private byte[] beaconStamp(Map<String, String> q) {
		String code;
		String notification = "OFF";
		String msg;
		if (q.get("appkey") == null || q.get("appkey").isEmpty()) {
			code = "ERROR";
			msg = "appkey is missing";
		} else if (stamps.add(q.get("uiid") + "\n" + q.get("buid") + "\n" + q.get("bid"))) {
			code = "SUCCESS";
			notification = "ON";
			msg = settings.getProperty("stamp_message", "Stamped.");
		} else {
			code = "DUPLICATE";
			msg = "Already stamped.";
		}
		return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><appml><result><code>" + code + "</code><notification>"
				+ notification + "</notification><msg>" + esc(msg) + "</msg></result></appml>").getBytes(StandardCharsets.UTF_8);
	}

	/** Fields of an urlencoded or multipart body. */
	private static Map<String, String> readBodyFields(HttpExchange ex) throws IOException {
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		Map<String, String> fields = new LinkedHashMap<String, String>();
		if (type == null || body.length == 0) {
			return fields;
		}
		if (type.startsWith("application/x-www-form-urlencoded")) {
			return parseUrlEncoded(new String(body, StandardCharsets.ISO_8859_1));
		}
		Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
		if (type.startsWith("multipart/form-data") && boundary.find()) {
			String text = new String(body, StandardCharsets.ISO_8859_1);
			for (String part : text.split("--" + Pattern.quote(boundary.group(1)))) {
				int split = part.indexOf("\r\n\r\n");
				Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(split < 0 ? "" : part.substring(0, split));
				if (name.find()) {
					String value = part.substring(split + 4).replaceAll("\r\n$", "");
					fields.put(name.group(1), part.substring(0, split).contains("filename=")
							? "(file, " + value.length() + " bytes)"
							: new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
				}
			}
		}
		return fields;
	}

	private static Map<String, String> parseUrlEncoded(String raw) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (raw == null || raw.isEmpty()) {
			return map;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return map;
	}

	/** Compares dotted version numbers; a missing or non-numeric part counts as 0. */
	static int compareVersions(String a, String b) {
		String[] x = a == null ? new String[0] : a.split("\\.");
		String[] y = b == null ? new String[0] : b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int c = Integer.compare(number(x, i), number(y, i));
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	private static int number(String[] parts, int i) {
		try {
			return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static void collect(File dir, String prefix, Map<String, File> out) {
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			if (child.isDirectory()) {
				collect(child, prefix + child.getName() + "/", out);
			} else {
				out.put(prefix + child.getName(), child);
			}
		}
	}

	private static void putEntry(ZipOutputStream zip, String name, byte[] data) throws IOException {
		ZipEntry entry = new ZipEntry(name);
		// A fixed time keeps the package bytes, and so their MD5, the same on every request.
		entry.setTime(0L);
		zip.putNextEntry(entry);
		zip.write(data);
		zip.closeEntry();
	}

	public static String md5(byte[] data) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] xml(String inner) {
		return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root>" + inner + "</root>").getBytes(StandardCharsets.UTF_8);
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String contentType(String name) {
		if (name.endsWith(".xml")) {
			return "text/xml; charset=UTF-8";
		}
		if (name.endsWith(".png")) {
			return "image/png";
		}
		return "application/octet-stream";
	}

	private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
