// Stand-in for the app's theme server (ServerList.SERVER_MAIN and SERVER_UPLOAD at
// themeserver.example:303, with the images its replies name), for the short-link service
// (shortlink.example:80) and for Facebook's profile picture service (graph.facebook.com:80, which
// redirects /<id>/picture to a picture it draws for that account). It listens on 127.0.0.1; the
// hosts file stubs/hosts maps the three names there.
// Its data is held in memory by ThemeStore and loaded from stubs/server/seed.json.
package com.telredex.stub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.telredex.packet.pts.Packet;
import com.telredex.packet.pts.Request;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.management.ManagementFactory;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.concurrent.Executors;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;

public class ThemeServer {
	static final String IMAGE_URL = "http://themeserver.example:303/icontheme/image/";
	static final String SHORT_URL = "http://shortlink.example/";
	private static final String SEED = "stubs/server/seed.json";

	private static ThemeStore store;

	/**
	 * Starts the server once per JVM and loads the seed. Each Robolectric sandbox loads this class
	 * anew, so the running server is found through the JVM's MBean server, which also carries
	 * reset() to the class that runs it.
	 */
	public static synchronized void start() throws Exception {
		MBeanServer mbeans = ManagementFactory.getPlatformMBeanServer();
		if (mbeans.isRegistered(name()))
			return;
		load();
		HttpServer main = HttpServer.create(new InetSocketAddress("127.0.0.1", 303), 0);
		main.createContext("/icontheme/", ThemeServer::handleMain);
		HttpServer shortLink = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		shortLink.createContext("/", ThemeServer::handleShortLink);
		for (HttpServer s : new HttpServer[] { main, shortLink }) {
			s.setExecutor(Executors.newCachedThreadPool());
			s.start();
		}
		Runnable reset = () -> {
			try {
				load();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		};
		mbeans.registerMBean(new StandardMBean(reset, Runnable.class), name());
	}

	/** Reloads the seed into the store, so that everything made since is gone. */
	public static void reset() throws Exception {
		ManagementFactory.getPlatformMBeanServer().invoke(name(), "run", null, null);
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("ThemeServer: listening on 127.0.0.1:303 (themeserver.example) and 127.0.0.1:80 (shortlink.example, graph.facebook.com)");
	}

	private static ObjectName name() throws Exception {
		return new ObjectName("com.telredex.stub:type=ThemeServer");
	}

	private static void load() throws IOException {
		ThemeStore s = ThemeStore.load(Paths.get(SEED));
		synchronized (ThemeServer.class) {
			store = s;
		}
	}

	/** POSTed packets to /icontheme/server and /icontheme/manager, and GET /icontheme/image/NAME. */
	private static void handleMain(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/icontheme/image/")) {
				byte[] png;
				synchronized (ThemeServer.class) {
					png = store.images.get(path.substring("/icontheme/image/".length()));
				}
				send(ex, png == null ? 404 : 200, "image/png", png);
				return;
			}
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			Request req = (Request) Packet.toPacket(body).getData();
			Object data;
			synchronized (ThemeServer.class) {
				data = store.answer(req);
			}
			send(ex, 200, "application/json; charset=utf-8", new Gson().toJson(new Packet<>(data)).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", null);
		}
	}

	/**
	 * GET /getshortenurl.php?url=LONG answers a short URL in plain text; GET of that URL redirects to LONG.
	 * GET /ID/picture (graph.facebook.com) redirects to the picture of Facebook account ID.
	 */
	private static void handleShortLink(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (path.equals("/getshortenurl.php")) {
			String url = null;
			for (String param : ex.getRequestURI().getRawQuery().split("&"))
				if (param.startsWith("url="))
					url = URLDecoder.decode(param.substring(4), StandardCharsets.UTF_8);
			String shortUrl;
			synchronized (ThemeServer.class) {
				shortUrl = store.shorten(url);
			}
			send(ex, 200, "text/plain; charset=utf-8", shortUrl.getBytes(StandardCharsets.UTF_8));
			return;
		}
		String url;
		synchronized (ThemeServer.class) {
			// Any account id gets a redirect here, to a flat drawn square, while Facebook's
			// picture service redirects to the account's own profile photo.
			url = path.matches("/[^/]+/picture") ? store.facebookPicture(path.substring(1, path.length() - "/picture".length()))
					: store.links.get(path.substring(1));
		}
		if (url == null) {
			send(ex, 404, "text/plain", null);
		} else {
			ex.getResponseHeaders().set("Location", url);
			send(ex, 302, "text/plain", null);
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body == null ? -1 : body.length);
		if (body != null)
			ex.getResponseBody().write(body);
		ex.close();
	}
}
