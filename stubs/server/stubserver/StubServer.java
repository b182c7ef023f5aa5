/*
 * Stand-in for the app's outside servers, which can't be reached here: the weather server
 * (POST /weather), the house-ad server (GET /ad and its icon) and the maps geocoders
 * (GET /maps/api/geocode/json and GET /maps/geo). Weather is computed from the coordinates;
 * the ad and the places come from the data files beside this one.
 *
 * Run: java stubs/server/stubserver/StubServer.java [port]   (listens on 127.0.0.1, default 9000)
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class StubServer {
	/** Condition codes the server may answer, with their texts; chosen by the coordinates. */
	private static final int[] CODES = { 32, 34, 30, 28, 26, 11, 12, 4, 47, 20, 36, 9 };
	private static final String[] TEXTS = { "Sunny", "Fair", "Partly Cloudy", "Mostly Cloudy", "Cloudy", "Showers",
			"Showers", "Thunderstorms", "Isolated Thundershowers", "Foggy", "Hot", "Drizzle" };
	/** A place farther than this from every row of the table is not found. */
	private static final double NEAR_KM = 50;

	private final Path data;
	private final List<String[]> places = new ArrayList<>();

	StubServer(Path data) throws IOException {
		this.data = data;
		for (String line : Files.readAllLines(data.resolve("places.tsv"), StandardCharsets.UTF_8)) {
			if (!line.isEmpty() && !line.startsWith("#")) {
				places.add(line.split("\t"));
			}
		}
	}

	/** Starts the server on 127.0.0.1 (port 0: any free port), serving the data files in dataDir. */
	public static HttpServer start(int port, String dataDir) throws IOException {
		StubServer stub = new StubServer(Paths.get(dataDir));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/weather", ex -> stub.handle(ex, stub.weather(form(body(ex)))));
		server.createContext("/ad", stub::ad);
		server.createContext("/maps/api/geocode/json", ex -> stub.handle(ex, stub.geocode(query(ex))));
		server.createContext("/maps/geo", ex -> stub.handle(ex, stub.geo(query(ex))));
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 9000, "stubs/server");
		System.out.println("listening on http://127.0.0.1:" + server.getAddress().getPort());
	}

	/** A WeatherResponse: the condition, humidity, wind and five forecast days for lat, lng. */
	String weather(Map<String, String> form) {
		double lat = Double.parseDouble(form.get("lat"));
		double lng = Double.parseDouble(form.get("lng"));
		int seed = (int) Math.floorMod(Math.round(lat * 100) * 31 + Math.round(lng * 100), 1000L);
		int code = seed % CODES.length;
		int temp = (int) Math.round(33 - Math.abs(lat - 10) * 0.7) + seed % 3;
		StringBuilder days = new StringBuilder();
		for (int d = 0; d < 5; d++) {
			days.append(d == 0 ? "" : ",").append(String.format(Locale.ROOT, "{\"code\":%d,\"low\":%d,\"high\":%d}",
					CODES[(seed + d * 5) % CODES.length], temp - 4 - d % 2, temp + 2 + d % 3));
		}
		return String.format(Locale.ROOT, "{\"data\":[{\"condition\":{\"code\":%d,\"temp\":%d,\"text\":\"%s\"},"
				+ "\"atmosphere\":{\"humidity\":%d},\"wind\":{\"speed\":%d},\"forecast\":[%s]}]}", CODES[code], temp,
				TEXTS[code], 55 + seed % 40, 3 + seed % 25, days);
	}

	/** The maps geocoder: the nearest place's address components, or no results. */
	String geocode(Map<String, String> query) {
		String[] place = nearest(query.get("latlng"));
		if (place == null) {
			return "{\"results\":[],\"status\":\"ZERO_RESULTS\"}";
		}
		return "{\"results\":[{\"address_components\":[" + component(place[0], place[1]) + ","
				+ component(place[2], "administrative_area_level_1") + "," + component("Việt Nam", "country")
				+ "]}],\"status\":\"OK\"}";
	}

	/** The old maps geocoder: "address":"street, place, province, country" before "AddressDetails". */
	String geo(Map<String, String> query) {
		String[] place = nearest(query.get("q"));
		if (place == null) {
			return "{\"Status\":{\"code\":602}}";
		}
		return "{\"Status\":{\"code\":200},\"Placemark\":[{\"address\":\"" + place[3] + ", " + place[0] + ", "
				+ place[2] + ", Việt Nam\",\"AddressDetails\":{\"Accuracy\":8},\"Point\":{\"coordinates\":["
				+ place[5] + "," + place[4] + ",0]}}]}";
	}

	private static String component(String name, String type) {
		return "{\"long_name\":\"" + name + "\",\"types\":[\"" + type
				+ "\",\"political\"]}";
	}

	private String[] nearest(String latlng) {
		String[] parts = latlng.split(",");
		double lat = Double.parseDouble(parts[0]);
		double lng = Double.parseDouble(parts[1]);
		String[] best = null;
		double bestKm = NEAR_KM;
		for (String[] place : places) {
			double dLat = Double.parseDouble(place[4]) - lat;
			double dLng = (Double.parseDouble(place[5]) - lng) * Math.cos(Math.toRadians(lat));
			double km = Math.sqrt(dLat * dLat + dLng * dLng) * 111.2;
			if (km < bestKm) {
				best = place;
				bestKm = km;
			}
		}
		return best;
	}

	/** GET /ad: the ad data file; GET /ad/NAME: the file NAME beside it (its icon). */
	private void ad(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Path file = "/ad".equals(path) ? data.resolve("ad.json") : data.resolve(Paths.get(path).getFileName().toString());
		if (Files.isRegularFile(file)) {
			String type = file.toString().endsWith(".png") ? "image/png" : "application/json; charset=utf-8";
			send(ex, 200, type, Files.readAllBytes(file));
		} else {
			send(ex, 404, "text/plain", new byte[0]);
		}
	}

	private void handle(HttpExchange ex, String json) throws IOException {
		send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static String body(HttpExchange ex) throws IOException {
		return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
	}

	private static Map<String, String> query(HttpExchange ex) {
		return form(ex.getRequestURI().getRawQuery());
	}

	private static Map<String, String> form(String encoded) {
		Map<String, String> values = new HashMap<>();
		for (String pair : encoded == null ? new String[0] : encoded.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return values;
	}
}
