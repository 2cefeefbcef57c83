// Stand-in for the app's servers (channel lists, catch-up, icons, auth/upgrade, proxy.html): a local HTTP server fed from data/.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers GET/HEAD requests that reach it as an HTTP proxy (http.proxyHost/http.proxyPort), by
 * host + path + query ("key"). The file for key K is data/K, e.g. data/api.veryhd.net/api/huibo/huibo.php?key=cctv1.
 * A stored key that ends in '-', or that the request continues with '&', also answers the longer
 * request (the app appends the device model and further parameters). Text answers get their
 * placeholders filled when served: {{DATE±n}} yyyy-MM-dd, {{MD±n}} MM-dd (n days from today),
 * {{HOUR±n}} / {{HOUR±n:mm}} "yyyy-MM-dd HH:mm:00" and {{CLOCK±n}} / {{CLOCK±n:mm}} "HH:mm"
 * (n hours from the current hour). Anything else gets 404. -Dbackend.log=true prints each request;
 * -Dbackend.data=DIR reads another data folder.
 */
public class Backend {
	private static HttpServer server;
	private static int port;
	private static final Map<String, String> puts = new ConcurrentHashMap<String, String>();
	private static final Set<String> removed = ConcurrentHashMap.newKeySet();
	private static final Pattern PLACEHOLDER = Pattern
			.compile("\\{\\{(DATE|MD|HOUR|CLOCK)([+-]\\d+)?(?::(\\d\\d))?\\}\\}");

	/** Starts the server once (127.0.0.1, ephemeral port) and returns its port. */
	public static synchronized int start() {
		if (server == null) {
			try {
				server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
				server.createContext("/", Backend::handle);
				server.setExecutor(Executors.newCachedThreadPool(r -> {
					Thread t = new Thread(r, "backend");
					t.setDaemon(true);
					return t;
				}));
				server.start();
				port = server.getAddress().getPort();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return port;
	}

	/** Serves body at hostAndPath (e.g. "api.tvsource.example/?s=…") instead of the data file. */
	public static void put(String hostAndPath, String body) {
		removed.remove(hostAndPath);
		puts.put(hostAndPath, body);
	}

	/** Answers 404 for hostAndPath from now on. */
	public static void remove(String hostAndPath) {
		puts.remove(hostAndPath);
		removed.add(hostAndPath);
	}

	/** Drops every put/remove: the data files answer again. */
	public static void reset() {
		puts.clear();
		removed.clear();
	}

	/** True when a GET of url would be answered 200. */
	public static boolean serves(String url) {
		try {
			URI uri = new URI(url.trim());
			if (!"http".equals(uri.getScheme()) || uri.getHost() == null) {
				return false;
			}
			return body(key(uri.getHost(), uri)) != null;
		} catch (Exception e) {
			return false;
		}
	}

	private static String key(String host, URI uri) {
		String path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
		return host.toLowerCase() + path + (uri.getRawQuery() != null ? "?" + uri.getRawQuery() : "");
	}

	static File dataDir() {
		return new File(System.getProperty("backend.data",
				System.getProperty("user.dir") + "/stubs/backend/data"));
	}

	/** The answer for a request key, or null (404). */
	private static byte[] body(String key) throws IOException {
		if (removed.contains(key)) {
			return null;
		}
		Map<String, Object> stored = new TreeMap<String, Object>();
		File dir = dataDir();
		collect(dir, dir.getPath().length() + 1, stored);
		stored.putAll(puts);
		String found = stored.containsKey(key) ? key : null;
		if (found == null) {
			for (String k : stored.keySet()) {
				if (key.startsWith(k) && (k.endsWith("-") || key.charAt(k.length()) == '&')
						&& (found == null || k.length() > found.length())) {
					found = k;
				}
			}
		}
		if (found == null || removed.contains(found)) {
			return null;
		}
		Object v = stored.get(found);
		if (v instanceof String) {
			return fill((String) v).getBytes(StandardCharsets.UTF_8);
		}
		byte[] bytes = Files.readAllBytes(((File) v).toPath());
		String name = ((File) v).getName();
		if (name.endsWith(".png") || name.endsWith(".apk")) {
			return bytes;
		}
		return fill(new String(bytes, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
	}

	private static void collect(File f, int cut, Map<String, Object> into) {
		File[] files = f.listFiles();
		if (files == null) {
			return;
		}
		for (File c : files) {
			if (c.isDirectory()) {
				collect(c, cut, into);
			} else if (c.getPath().length() > cut && c.getPath().indexOf('/', cut) > 0) {
				into.put(c.getPath().substring(cut), c);
			}
		}
	}

	static String fill(String text) {
		Matcher m = PLACEHOLDER.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			int n = m.group(2) == null ? 0 : Integer.parseInt(m.group(2).replace("+", ""));
			Calendar c = Calendar.getInstance();
			String pattern;
			if (m.group(1).equals("DATE") || m.group(1).equals("MD")) {
				c.add(Calendar.DATE, n);
				pattern = m.group(1).equals("DATE") ? "yyyy-MM-dd" : "MM-dd";
			} else {
				c.set(Calendar.MINUTE, m.group(3) == null ? 0 : Integer.parseInt(m.group(3)));
				c.set(Calendar.SECOND, 0);
				c.add(Calendar.HOUR_OF_DAY, n);
				pattern = m.group(1).equals("HOUR") ? "yyyy-MM-dd HH:mm:ss" : "HH:mm";
			}
			m.appendReplacement(sb, new SimpleDateFormat(pattern).format(c.getTime()));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String host = uri.getHost();
			if (host == null) {
				host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
			}
			byte[] answer = body(key(host, uri));
			if (Boolean.getBoolean("backend.log")) {
				System.out.println("backend: " + (answer == null ? 404 : 200) + " " + key(host, uri));
			}
			boolean head = "HEAD".equals(ex.getRequestMethod());
			if (answer == null) {
				answer = "not found".getBytes(StandardCharsets.UTF_8);
				ex.sendResponseHeaders(404, head ? -1 : answer.length);
			} else {
				String p = uri.getRawPath();
				ex.getResponseHeaders().set("Content-Type", p.endsWith(".png") ? "image/png"
						: p.endsWith(".apk") ? "application/vnd.android.package-archive"
						: p.endsWith(".m3u8") ? "application/vnd.apple.mpegurl"
						: p.endsWith(".html") ? "text/html; charset=utf-8" : "text/xml; charset=utf-8");
				ex.sendResponseHeaders(200, head ? -1 : answer.length);
			}
			if (!head) {
				OutputStream os = ex.getResponseBody();
				os.write(answer);
				os.close();
			}
		} finally {
			ex.close();
		}
	}
}
