/*
 * Stand-in (test scope) for the web services the app calls, which can't be reached from here: the
 * weather forecast RSS (/forecastrss), the place search (/v1/places.q(...)), the reverse geocoder
 * (/geocoder) and the app update server's version file (/bpm/version.xml) and package (sent chunked,
 * with no length, as a streaming server does). One HTTP server on
 * 127.0.0.1:80 (the code's host names point here through stubs/hosts) answers each request from
 * the data in stubs/cities.txt.
 */
package com.welrora.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class WebServices {

	private static HttpServer server;

	private WebServices() {
	}

	/** Starts the server once per test run. */
	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
		server.createContext("/forecastrss", x -> reply(x, "application/rss+xml", forecast(query(x))));
		server.createContext("/v1/", x -> reply(x, "application/xml", places(x.getRequestURI().getRawPath())));
		server.createContext("/geocoder", x -> reply(x, "application/json", geocode(query(x).get("location"))));
		server.createContext("/bpm/version.xml", x -> reply(x, "application/xml", version()));
		server.createContext("/bpm/" + rows("version").get(0)[3], x -> {
			x.sendResponseHeaders(200, 0);
			try (OutputStream out = x.getResponseBody()) {
				out.write(apk());
			}
		});
		server.start();
	}

	private static List<String[]> rows(String kind) throws IOException {
		List<String[]> ret = new ArrayList<>();
		for (String line : Files.readAllLines(Paths.get("stubs", "cities.txt"), StandardCharsets.UTF_8)) {
			String[] f = line.split("\\|");
			if (!line.startsWith("#") && f.length > 1 && (kind.equals("version") == f[0].equals("version"))) {
				ret.add(f);
			}
		}
		return ret;
	}

	private static String forecast(Map<String, String> q) throws IOException {
		boolean f = "f".equals(q.get("u"));
		StringBuilder s = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\""
				+ " xmlns:yweather=\"http://xml.weather.yahoo.com/ns/rss/1.0\"><channel>");
		for (String[] c : rows("city")) {
			if (c[0].equals(q.get("w"))) {
				s.append("<title>Weather - ").append(c[1]).append("</title>")
						.append("<yweather:location city=\"").append(c[1]).append("\"/>")
						.append("<yweather:units temperature=\"").append(f ? "F" : "C").append("\"/><item>")
						.append("<yweather:condition code=\"").append(c[5]).append("\" temp=\"").append(temp(c[4], f)).append("\"/>");
				for (String day : c[6].split(",")) {
					String[] d = day.split(":");
					s.append("<yweather:forecast day=\"").append(d[0]).append("\" low=\"").append(temp(d[2], f))
							.append("\" high=\"").append(temp(d[1], f)).append("\" text=\"").append(d[3]).append("\"/>");
				}
				return s.append("</item></channel></rss>").toString();
			}
		}
		return s.append("<title>Error</title><item><title>City not found</title></item></channel></rss>").toString();
	}

	private static String temp(String celsius, boolean fahrenheit) {
		return fahrenheit ? String.valueOf(Math.round(Integer.parseInt(celsius) * 9 / 5.0 + 32)) : celsius;
	}

	/** /v1/places.q('name');start=0;count=10: the cities whose name begins with the query. */
	private static String places(String path) throws IOException {
		int a = path.indexOf("q('"), b = path.indexOf("')", a + 3);
		String name = a < 0 || b < 0 ? "" : URLDecoder.decode(path.substring(a + 3, b), "UTF-8").trim().toLowerCase();
		StringBuilder s = new StringBuilder();
		int n = 0;
		for (String[] c : rows("city")) {
			if (!name.isEmpty() && c[1].toLowerCase().startsWith(name)) {
				s.append("<place><woeid>").append(c[0]).append("</woeid><name>").append(c[1]).append("</name></place>");
				n++;
			}
		}
		// The start and count given in the path are ignored here: every matching city is returned,
		// and start, count and total are all set to that number. The public places service instead
		// used start and count to return one page of results, at most ten by default.
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<places xmlns=\"http://where.yahooapis.com/v1/schema.rng\""
				+ " xmlns:yahoo=\"http://www.yahooapis.com/v1/base.rng\" yahoo:start=\"0\" yahoo:count=\"" + n
				+ "\" yahoo:total=\"" + n + "\">" + s + "</places>";
	}

	/** The nearest city to "lat,lng". */
	private static String geocode(String location) throws IOException {
		String[] ll = location == null ? new String[0] : location.split(",");
		if (ll.length != 2) {
			return "{\"status\":\"INVALID_PARAMETERS\"}";
		}
		double lat = Double.parseDouble(ll[0]), lng = Double.parseDouble(ll[1]), best = Double.MAX_VALUE;
		String city = null;
		for (String[] c : rows("city")) {
			double d = Math.pow(Double.parseDouble(c[2]) - lat, 2) + Math.pow(Double.parseDouble(c[3]) - lng, 2);
			if (d < best) {
				best = d;
				city = c[1];
			}
		}
		return "{\"status\":\"OK\",\"result\":{\"location\":{\"lng\":" + lng + ",\"lat\":" + lat
				+ "},\"formatted_address\":\"" + city + "\",\"addressComponent\":{\"city\":\"" + city + "\"}}}";
	}

	private static String version() throws IOException {
		String[] v = rows("version").get(0);
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<update><name>" + v[2] + "</name><code>" + v[1]
				+ "</code><url>http://updates.example/bpm/" + v[3] + "</url></update>";
	}

	/** The package the version file names: its file name and version, many times over. */
	public static byte[] apk() throws IOException {
		String[] v = rows("version").get(0);
		return String.join("\n", Collections.nCopies(300, v[3] + " " + v[2])).getBytes(StandardCharsets.UTF_8);
	}

	private static Map<String, String> query(HttpExchange x) throws IOException {
		Map<String, String> ret = new HashMap<>();
		String q = x.getRequestURI().getRawQuery();
		for (String p : q == null ? new String[0] : q.split("&")) {
			int i = p.indexOf('=');
			if (i > 0) {
				ret.put(p.substring(0, i), URLDecoder.decode(p.substring(i + 1), "UTF-8"));
			}
		}
		return ret;
	}

	private static void reply(HttpExchange x, String type, String body) throws IOException {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		x.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		x.sendResponseHeaders(200, b.length);
		try (OutputStream out = x.getResponseBody()) {
			out.write(b);
		}
	}
}
