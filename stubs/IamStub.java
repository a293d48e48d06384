/*
 * Stand-in for the IAM (sign-in and authorization) and CAC (tenant subscription) servers that the
 * gateway filters call; point iamUrl and cacUrl at it.
 * Start: java stubs/IamStub.java <port> [name=value ...]   settings:
 *   token.<token>=<userId>@<tenantId>   a valid token and its caller; other tokens are refused
 *   user.<userId>=<path>,...            service paths (prefixes, * for all) the user may call
 *   tenant.<tenantId>=<path>,...        service paths (prefixes, * for all) the tenant subscribed to
 *   api.<tenantId>=<api>,...            APIs the tenant may use
 *   count.<tenantId>.<api>=<n>          uses left of that API; each deducted use takes one
 * Calls (POST, flat JSON bodies of strings):
 *   /api/iam/token/verify         header "token": 200 {"userId","tenantId"}, or 401
 *   /api/iam/permission/user      {userId, service}: {"allowed":true|false}
 *   /api/cac/permission/tenant    {tenantId, service}: {"allowed":true|false}
 *   /api/iam/authorization/api    {tenantId, api, deduct}: {"allowed":true|false}
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IamStub {

	private static final Map<String, String> SETTINGS = new ConcurrentHashMap<>();
	private static final Pattern PAIR = Pattern.compile("\"([^\"]+)\"\\s*:\\s*\"([^\"]*)\"");

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
		for (int i = 1; i < args.length; i++) {
			String[] pair = args[i].split("=", 2);
			SETTINGS.put(pair[0], pair[1]);
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/api/iam/token/verify", ex -> {
			String caller = SETTINGS.get("token." + ex.getRequestHeaders().getFirst("token"));
			if (caller == null) {
				answer(ex, 401, "{\"message\":\"invalid token\"}");
			} else {
				String[] parts = caller.split("@", 2);
				answer(ex, 200, "{\"userId\":\"" + parts[0] + "\",\"tenantId\":\"" + parts[1] + "\"}");
			}
		});
		server.createContext("/api/iam/permission/user", ex -> {
			Map<String, String> body = body(ex);
			allowed(ex, covers("user." + body.get("userId"), body.get("service")));
		});
		server.createContext("/api/cac/permission/tenant", ex -> {
			Map<String, String> body = body(ex);
			allowed(ex, covers("tenant." + body.get("tenantId"), body.get("service")));
		});
		server.createContext("/api/iam/authorization/api", ex -> {
			Map<String, String> body = body(ex);
			String api = body.get("api");
			boolean allowed = Arrays.asList(SETTINGS.getOrDefault("api." + body.get("tenantId"), "").split(","))
					.contains(api);
			String countKey = "count." + body.get("tenantId") + "." + api;
			synchronized (SETTINGS) {
				String left = SETTINGS.get(countKey);
				allowed = allowed && (left == null || Integer.parseInt(left) > 0);
				if (allowed && left != null && "true".equals(body.get("deduct"))) {
					SETTINGS.put(countKey, String.valueOf(Integer.parseInt(left) - 1));
				}
			}
			allowed(ex, allowed);
		});
		server.start();
		System.out.println("IamStub listening on 127.0.0.1:" + port);
	}

	private static boolean covers(String key, String service) {
		for (String prefix : SETTINGS.getOrDefault(key, "").split(",")) {
			if (!prefix.isEmpty() && service != null && ("*".equals(prefix) || service.startsWith(prefix))) {
				return true;
			}
		}
		return false;
	}

	private static Map<String, String> body(HttpExchange ex) throws IOException {
		Map<String, String> body = new HashMap<>();
		Matcher m = PAIR.matcher(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		while (m.find()) {
			body.put(m.group(1), m.group(2));
		}
		return body;
	}

	private static void allowed(HttpExchange ex, boolean allowed) throws IOException {
		answer(ex, 200, "{\"allowed\":" + allowed + "}");
	}

	private static void answer(HttpExchange ex, int status, String json) throws IOException {
		System.out.println(ex.getRequestURI() + " -> " + status + " " + json);
		byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json");
		ex.sendResponseHeaders(status, bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}
}
