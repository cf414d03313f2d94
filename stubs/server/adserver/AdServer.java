// Stand-in for the maker's ad server (not the real server): a small working server on this
// machine, JDK only. It answers from the data file it reads at start (ads.txt beside it): the
// featured ad list for the asking package, its own entry left out; the pictures beside the data
// file; the "more games" page; and a counter for every other /w/BasCount/ report, each printed
// as it counts. Anything else answers 404.
// Start from the project's folder: java stubs/server/adserver/AdServer.java [port] [data file]
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AdServer {
	private static final int FLAG = 0, PACKAGE = 1, STORE = 2, PICTURE = 3, API = 4, ART = 5, CLOSE = 6, FREE = 7, INFO = 8;

	private final HttpServer server;
	private final Path folder;
	private final List<String[]> apps = new ArrayList<>();
	public final Map<String, Integer> counts = new ConcurrentHashMap<>();

	public AdServer(int port, Path data) throws IOException {
		folder = data.toAbsolutePath().getParent();
		for (String line : Files.readAllLines(data))
			if (!line.isBlank() && !line.startsWith("#"))
				apps.add(line.split("\\|"));
		server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		String value = query == null ? "" : query.substring(query.indexOf('=') + 1);
		if (path.equals("/w/BasCount/adAll")) {
			reply(exchange, 200, "application/json", adList(value, exchange.getRequestHeaders().getFirst("Host")));
		} else if (path.startsWith("/w/BasCount/")) {
			String key = path.substring("/w/BasCount/".length()) + " " + value;
			int count = counts.merge(key, 1, Integer::sum);
			System.out.println("counted " + key + ": " + count);
			reply(exchange, 200, "text/plain", "OK");
		} else if (path.equals("/")) {
			StringBuilder page = new StringBuilder("<html><body><h1>More games</h1>\n");
			for (String[] app : apps)
				if (!app[PACKAGE].equals(value))
					page.append("<p><a href=\"").append(app[STORE]).append("\">").append(app[PACKAGE]).append("</a></p>\n");
			reply(exchange, 200, "text/html", page.append("</body></html>\n").toString());
		} else {
			for (String[] app : apps) {
				Path picture = folder.resolve(app[PICTURE]);
				if (path.equals("/pic/" + app[PICTURE]) && Files.isRegularFile(picture)) {
					reply(exchange, 200, "image/png", Files.readAllBytes(picture));
					return;
				}
			}
			reply(exchange, 404, "text/plain", "Not found");
		}
	}

	private String adList(String asker, String host) {
		StringBuilder json = new StringBuilder("[");
		for (String[] app : apps) {
			if (app[PACKAGE].equals(asker))
				continue;
			if (json.length() > 1)
				json.append(',');
			json.append("{\"flag\":").append(quote(app[FLAG]))
					.append(",\"info\":").append(quote(app[INFO]))
					.append(",\"v\":").append(quote(app[API]))
					.append(",\"freeurl\":").append(quote(app[STORE]))
					.append(",\"adurl\":").append(quote("http://" + host + "/pic/" + app[PICTURE]))
					.append(",\"art\":").append(quote(app[ART]))
					.append(",\"closepos\":").append(quote(app[CLOSE]))
					.append(",\"freepos\":").append(quote(app[FREE])).append('}');
		}
		return json.append(']').toString();
	}

	private static String quote(String value) {
		return '"' + value.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
	}

	private static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
		reply(exchange, status, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		Path data = Path.of(args.length > 1 ? args[1] : "stubs/server/adserver/ads.txt");
		AdServer server = new AdServer(port, data);
		System.out.println("ad server stand-in on port " + server.port() + ", data " + data);
	}
}
