/*
 * Stand-in for the EAI server (eaiUrl) that the platform registers its EAI services with and sends
 * asynchronous (fasync) results to.
 * Start: java stubs/EaiStub.java <port>      then set eaiUrl=http://127.0.0.1:<port>
 *   POST .../regSrv       records a service registration (JSON object) and answers 200; a body that
 *                         is no JSON object answers 400; any other POST without digi-action: callback
 *                         answers 404
 *   POST (digi-action: callback)  takes a fasync result and answers 200; when the request carries
 *                         digi-callback-url, posts the result there as a callback with digi-service
 *                         set to the request's digi-callback and digi-reqid passed on
 *   GET /registrations    the recorded registrations, a JSON array
 *   GET /results          the taken fasync results: [{"headers":{...},"body":...}]
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

public class EaiStub {

	private static final List<String> REGISTRATIONS = new CopyOnWriteArrayList<>();
	private static final List<String> RESULTS = new CopyOnWriteArrayList<>();
	private static final HttpClient CLIENT = HttpClient.newHttpClient();

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 9090;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", EaiStub::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		System.out.println("EAI stand-in listening on 127.0.0.1:" + port);
	}

	private static void handle(HttpExchange exchange) {
		try (exchange) {
			String path = exchange.getRequestURI().getPath();
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			if ("GET".equals(exchange.getRequestMethod())) {
				if (path.equals("/registrations"))
					answer(exchange, 200, "[" + String.join(",", REGISTRATIONS) + "]");
				else if (path.equals("/results"))
					answer(exchange, 200, "[" + String.join(",", RESULTS) + "]");
				else
					answer(exchange, 404, "{\"message\":\"not found\"}");
			} else if ("callback".equals(exchange.getRequestHeaders().getFirst("digi-action"))) {
				Map<String, String> headers = exchange.getRequestHeaders().entrySet().stream()
						.filter(h -> h.getKey().toLowerCase().startsWith("digi-"))
						.collect(Collectors.toMap(h -> h.getKey().toLowerCase(), h -> h.getValue().get(0)));
				RESULTS.add("{\"headers\":{" + headers.entrySet().stream().map(h -> quote(h.getKey()) + ":" + quote(h.getValue()))
						.collect(Collectors.joining(",")) + "},\"body\":" + (isJson(body) ? body : quote(body)) + "}");
				answer(exchange, 200, "{\"message\":\"taken\"}");
				String callbackUrl = headers.get("digi-callback-url");
				if (callbackUrl != null)
					CLIENT.sendAsync(HttpRequest.newBuilder(URI.create(callbackUrl))
							.header("Content-Type", "application/json")
							.header("digi-service", headers.getOrDefault("digi-callback", ""))
							.header("digi-reqid", headers.getOrDefault("digi-reqid", ""))
							.POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.discarding())
							.whenComplete((r, e) -> System.out.println("callback to " + callbackUrl + ": " + (e == null ? r.statusCode() : e)));
			} else if (path.endsWith("/regSrv")) {
				if (!body.trim().startsWith("{") || !isJson(body)) {
					answer(exchange, 400, "{\"message\":\"unreadable registration\"}");
					return;
				}
				REGISTRATIONS.add(body);
				answer(exchange, 200, "{\"message\":\"registered\"}");
			} else {
				answer(exchange, 404, "{\"message\":\"not found\"}");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void answer(HttpExchange exchange, int status, String body) throws Exception {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		exchange.getResponseBody().write(bytes);
	}

	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static boolean isJson(String s) {
		int[] at = {0};
		try {
			value(s, at);
			return skip(s, at) == s.length();
		} catch (RuntimeException e) {
			return false;
		}
	}

	/** Reads one JSON value from at[0] on, or throws. */
	private static void value(String s, int[] at) {
		char c = s.charAt(skip(s, at));
		if (c == '{' || c == '[') {
			char end = c == '{' ? '}' : ']';
			at[0]++;
			if (s.charAt(skip(s, at)) == end) {
				at[0]++;
				return;
			}
			while (true) {
				if (c == '{') {
					if (s.charAt(skip(s, at)) != '"')
						throw new IllegalArgumentException();
					value(s, at);
					if (s.charAt(skip(s, at)) != ':')
						throw new IllegalArgumentException();
					at[0]++;
				}
				value(s, at);
				char next = s.charAt(skip(s, at));
				at[0]++;
				if (next == end)
					return;
				if (next != ',')
					throw new IllegalArgumentException();
			}
		} else if (c == '"') {
			int i = at[0] + 1;
			while (s.charAt(i) != '"')
				i += s.charAt(i) == '\\' ? 2 : 1;
			at[0] = i + 1;
		} else {
			int i = at[0];
			while (i < s.length() && "+-.eE0123456789truefalsn".indexOf(s.charAt(i)) >= 0)
				i++;
			String literal = s.substring(at[0], i);
			if (!literal.matches("true|false|null|-?\\d+(\\.\\d+)?([eE][+-]?\\d+)?"))
				throw new IllegalArgumentException();
			at[0] = i;
		}
	}

	private static int skip(String s, int[] at) {
		while (at[0] < s.length() && Character.isWhitespace(s.charAt(at[0])))
			at[0]++;
		return at[0];
	}
}
