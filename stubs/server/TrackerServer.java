package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the tracker's server, which can't be had here: a small working replacement on
 * Java's own HTTP server. It answers GET /&lt;method&gt;?&lt;name&gt;=&lt;value&gt;&amp;… for the methods the
 * app's screens call, from the seed file (users, devices, track points), keeps what it is sent in
 * memory and prints each request it serves.
 *
 * Run: java stubs/server/TrackerServer.java [port] [seed file]   (defaults 18090, stubs/server/seed.txt)
 */
public class TrackerServer {
	public static final int DEFAULT_PORT = 18090;

	/** user id → password */
	public final Map<String, String> users = new ConcurrentHashMap<>();
	/** device id → its values: "pass", "name" and whatever the Save methods send */
	public final Map<String, Map<String, String>> devices = new ConcurrentHashMap<>();
	/** "TypeID/ID" → the WarnStr last accepted */
	public final Map<String, String> warnings = new ConcurrentHashMap<>();
	/** device id → its track points, in time order */
	private final Map<String, List<String[]>> points = new HashMap<>();
	private final HttpServer http;

	public TrackerServer(int port, Path seed) throws IOException {
		for (String line : Files.readAllLines(seed, StandardCharsets.UTF_8)) {
			String[] f = line.trim().split("\\s+");
			if (f[0].equals("user")) {
				users.put(f[1], f[2]);
			} else if (f[0].equals("device")) {
				Map<String, String> device = new ConcurrentHashMap<>();
				device.put("pass", f[2]);
				device.put("name", f[3]);
				devices.put(f[1], device);
			} else if (f[0].equals("point")) {
				// time, lat, lng, course, speed, stopped, located by, parked minutes
				points.computeIfAbsent(f[1], k -> new ArrayList<>()).add(new String[] {
						f[2] + " " + f[3], f[4], f[5], f[6], f[7], f[8], f[9], f[10]});
			}
		}
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::serve);
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	private void serve(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestURI().getPath().substring(1);
		Map<String, String> p = new HashMap<>();
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		String reply = answer(method, p);
		System.out.println("TrackerServer: " + method + " " + p + " -> "
				+ (reply == null ? "404" : reply.length() > 200 ? reply.substring(0, 200) + "…" : reply));
		byte[] body = (reply == null ? "unknown method " + method : reply).getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private String answer(String method, Map<String, String> p) {
		switch (method) {
		case "SetWarn": {
			boolean known = "0".equals(p.get("TypeID")) ? users.containsKey(p.get("ID")) : devices.containsKey(p.get("ID"));
			if (known) {
				warnings.put(p.get("TypeID") + "/" + p.get("ID"), p.get("WarnStr"));
			}
			return state(known);
		}
		case "UpdateDevice":
		case "SaveDeviceSim":
		case "SaveDeviceInsurance":
		case "SaveDevicePerson":
		case "SaveDeviceCar": {
			Map<String, String> device = devices.get(p.get("DeviceID"));
			if (device != null) {
				// An empty value leaves the stored one as it was.
				for (Map.Entry<String, String> e : p.entrySet()) {
					if (!e.getKey().equals("DeviceID") && !e.getValue().isEmpty()) {
						device.put(e.getKey().equals("DeviceName") ? "name" : e.getKey(), e.getValue());
					}
				}
			}
			return state(device != null);
		}
		case "UpdateUserPass":
			return changePassword(users.containsKey(p.get("UserID")) ? users : null, p.get("UserID"), p);
		case "UpdateDevicePass": {
			Map<String, String> device = devices.get(p.get("DeviceID"));
			return changePassword(device, "pass", p);
		}
		case "GetDevicesHistory":
			return history(p);
		default:
			return null;
		}
	}

	/** Plain 1 when OldPass matches the password under key (which then becomes NewPass), else 0. */
	private static String changePassword(Map<String, String> store, String key, Map<String, String> p) {
		if (store == null || !store.get(key).equals(p.get("OldPass"))) {
			return "0";
		}
		store.put(key, p.get("NewPass"));
		return "1";
	}

	private String history(Map<String, String> p) {
		String start = normalTime(p.get("StartTime"));
		String end = normalTime(p.get("EndTime"));
		int max = Integer.parseInt(p.get("SelectCount"));
		StringBuilder json = new StringBuilder();
		int n = 0;
		for (String[] pt : points.getOrDefault(p.get("DeviceID"), List.of())) {
			String time = normalTime(pt[0]);
			if (n < max && time.compareTo(start) >= 0 && time.compareTo(end) <= 0) {
				json.append(n++ == 0 ? "" : ",").append("{\"pt\":\"").append(pt[0].replace('-', '/'))
						.append("\",\"lat\":\"").append(pt[1]).append("\",\"lng\":\"").append(pt[2])
						.append("\",\"c\":\"").append(pt[3]).append("\",\"s\":\"").append(pt[4])
						.append("\",\"stop\":").append(pt[5]).append(",\"g\":").append(pt[6])
						.append(",\"stm\":\"").append(pt[7]).append("\"}");
			}
		}
		return n == 0 ? state(false) : "{\"state\":0,\"devices\":[" + json + "]}";
	}

	/** "2026/12/01 8:00" and "2026-12-01 08:00:00" both become "2026-12-01 08:00:00", to compare as text. */
	private static String normalTime(String time) {
		String[] f = time.trim().replace('/', '-').split("[- :]+");
		return String.format("%04d-%02d-%02d %02d:%02d:%02d", Integer.parseInt(f[0]), Integer.parseInt(f[1]),
				Integer.parseInt(f[2]), f.length > 3 ? Integer.parseInt(f[3]) : 0,
				f.length > 4 ? Integer.parseInt(f[4]) : 0, f.length > 5 ? Integer.parseInt(f[5]) : 0);
	}

	private static String state(boolean ok) {
		return ok ? "{\"state\":0}" : "{\"state\":1}";
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		Path seed = Paths.get(args.length > 1 ? args[1] : "stubs/server/seed.txt");
		new TrackerServer(port, seed);
		System.out.println("TrackerServer: listening on http://localhost:" + port);
	}
}
