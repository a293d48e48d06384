/*
 * Stand-in for the MQ server that DWMq (com.drarenor.app.serviceclient.mq) talks to over HTTP.
 * Start: java stubs/MqStub.java <port> [user:password]   (credentials default to mq:mq)
 * Every call needs "Authorization: Basic base64(user:password)" (the app's dwMqBasic), else 401.
 *   POST /queues/<appId>  queues the body as one message for that app, answers 200
 *   GET  /queues/<appId>  hands the oldest message to the subscriber (200 with the body), waiting up
 *                         to 5 seconds for one; 204 when none came
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class MqStub {

	private static final Map<String, BlockingQueue<byte[]>> QUEUES = new ConcurrentHashMap<>();

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8161;
		String credentials = args.length > 1 ? args[1] : "mq:mq";
		String expected = "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/queues/", exchange -> {
			try (exchange) {
				if (!expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
					System.out.println("refused " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + ": bad credentials");
					reply(exchange, 401, "unauthorized");
					return;
				}
				String appId = exchange.getRequestURI().getPath().substring("/queues/".length());
				BlockingQueue<byte[]> queue = QUEUES.computeIfAbsent(appId, k -> new LinkedBlockingQueue<>());
				if ("POST".equals(exchange.getRequestMethod())) {
					queue.add(exchange.getRequestBody().readAllBytes());
					System.out.println("queued a message for " + appId + ", " + queue.size() + " waiting");
					reply(exchange, 200, "queued");
				} else if ("GET".equals(exchange.getRequestMethod())) {
					byte[] message = queue.poll(5, TimeUnit.SECONDS);
					if (message == null) {
						exchange.sendResponseHeaders(204, -1);
					} else {
						System.out.println("handed a message to the subscriber of " + appId);
						exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
						exchange.sendResponseHeaders(200, message.length);
						exchange.getResponseBody().write(message);
					}
				} else {
					reply(exchange, 405, "method not allowed");
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		server.start();
		System.out.println("MQ stand-in listening on 127.0.0.1:" + port);
	}

	private static void reply(HttpExchange exchange, int status, String text) throws java.io.IOException {
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
	}
}
