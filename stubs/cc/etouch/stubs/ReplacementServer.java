package cc.etouch.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Replacement server: stands in for every outside server the app calls by its fixed URLs (bus,
 * train tickets, flights, hotels, updates), none of which can be had here. It listens on
 * 127.0.0.1 at a free port; the JVM's proxy settings (http.proxyHost, http.proxyPort) send the
 * app's requests to it with their absolute URLs, and it routes on host + path. Each endpoint
 * computes its answer from the data tables in stubs/data and the request's parameters.
 */
public class ReplacementServer {
	/** host + path, e.g. "wap.example:8080/etravel/LeftTicketQuery.jsp", to its endpoint */
	private final Map<String, Endpoint> routes = new HashMap<String, Endpoint>();
	private HttpServer server;

	public interface Endpoint {
		Answer answer(Request request) throws Exception;
	}

	public static class Request {
		public String method;
		public String host;
		public String path;
		/** query and form parameters, decoded as UTF-8 */
		public Map<String, String> params = new HashMap<String, String>();
		public byte[] body;

		public String param(String name) {
			String v = params.get(name);
			return v == null ? "" : v;
		}
	}

	public static class Answer {
		public int status = 200;
		public String type;
		public byte[] body;

		public Answer(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		public static Answer xml(String text) {
			return new Answer(200, "text/xml; charset=UTF-8", text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
		}

		public static Answer bytes(String type, byte[] body) {
			return new Answer(200, type, body);
		}
	}

	public ReplacementServer() {
		TrainServer.register(routes);
		UpdateServer.register(routes);
		FlightServer.register(routes);
		HotelServer.register(routes);
		BusServer.register(routes);
	}

	/** Starts on 127.0.0.1 at a free port and points the JVM's HTTP proxy at it. */
	public ReplacementServer start() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port()));
		return this;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	private void handle(HttpExchange exchange) {
		Answer answer;
		try {
			Request request = read(exchange);
			Endpoint endpoint = routes.get(request.host + request.path);
			answer = endpoint == null ? new Answer(404, "text/plain", ("no route " + request.host + request.path).getBytes())
					: endpoint.answer(request);
		} catch (Exception e) {
			answer = new Answer(500, "text/plain", String.valueOf(e).getBytes());
		}
		try {
			exchange.getResponseHeaders().set("Content-Type", answer.type);
			exchange.sendResponseHeaders(answer.status, answer.body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(answer.body);
			out.close();
		} catch (Exception e) {
		} finally {
			exchange.close();
		}
	}

	private static Request read(HttpExchange exchange) throws Exception {
		Request r = new Request();
		URI uri = exchange.getRequestURI();
		r.method = exchange.getRequestMethod();
		r.host = uri.getHost() == null ? "" : uri.getHost() + (uri.getPort() == -1 ? "" : ":" + uri.getPort());
		r.path = uri.getRawPath();
		parse(uri.getRawQuery(), r.params);
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		in.transferTo(body);
		r.body = body.toByteArray();
		if ("POST".equals(r.method)) {
			parse(new String(r.body, "UTF-8"), r.params);
		}
		return r;
	}

	private static void parse(String query, Map<String, String> params) throws Exception {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
	}

	/** Runs the server alone until the process is ended. */
	public static void main(String[] args) throws Exception {
		ReplacementServer s = new ReplacementServer().start();
		System.out.println("replacement server on 127.0.0.1:" + s.port());
	}
}
