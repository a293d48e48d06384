package com.drarenor.iam;

import com.drarenor.gateway.fuse.config.OutboundConfig;
import com.drarenor.gateway.fuse.execute.DWFuseOption;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Posts JSON to IAM/CAC, behind the circuit breaker of the default outbound config.
 */
public class HttpRequester {

	private static final HttpClient CLIENT = HttpClient.newHttpClient();

	private static DWFuseOption defaultDWFuseOption;
	private static OutboundConfig defaultOutBoundConfig;

	private static final Deque<Boolean> results = new ArrayDeque<>();
	private static long openUntil;
	private static boolean halfOpen;

	public static void setDefaultDWFuseOption(DWFuseOption option) {
		defaultDWFuseOption = option;
	}

	public static synchronized void setDefaultOutBoundConfig(OutboundConfig config) {
		defaultOutBoundConfig = config;
		results.clear();
		openUntil = 0;
		halfOpen = false;
	}

	/**
	 * A flat JSON object of name/value pairs.
	 */
	public static JsonObject json(String... pairs) {
		JsonObject object = new JsonObject();
		for (int i = 0; i < pairs.length; i += 2) {
			object.addProperty(pairs[i], pairs[i + 1]);
		}
		return object;
	}

	/**
	 * Posts body as JSON with the given header name/value pairs (null values are left out).
	 * Returns the JSON answer, or null when the server refuses the call (4xx). A 5xx answer or a
	 * failed connection throws and counts as a failure of the breaker.
	 */
	public static JsonObject post(String url, JsonObject body, String... headers) {
		acquire();
		boolean ok = false;
		try {
			HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(url))
					.header("Content-Type", "application/json")
					.POST(HttpRequest.BodyPublishers.ofString(body.toString()));
			for (int i = 0; i < headers.length; i += 2) {
				if (headers[i + 1] != null) {
					builder.header(headers[i], headers[i + 1]);
				}
			}
			HttpResponse<String> response = CLIENT.send(builder.build(), HttpResponse.BodyHandlers.ofString());
			int status = response.statusCode();
			ok = status < 500;
			if (!ok) {
				throw new IllegalStateException(url + " answered " + status);
			}
			return status >= 400 ? null : JsonParser.parseString(response.body()).getAsJsonObject();
		} catch (IOException | InterruptedException e) {
			throw new IllegalStateException("call to " + url + " failed", e);
		} finally {
			record(ok);
		}
	}

	private static synchronized void acquire() {
		OutboundConfig config = defaultOutBoundConfig;
		if (!config.enable || openUntil == 0) {
			return;
		}
		if (System.currentTimeMillis() < openUntil) {
			throw new OutboundFuseException(config.key, defaultDWFuseOption.getOutboundErrorHttpStatusCode());
		}
		openUntil = 0;
		halfOpen = true;
		results.clear();
	}

	private static synchronized void record(boolean ok) {
		OutboundConfig config = defaultOutBoundConfig;
		if (!config.enable) {
			return;
		}
		int size = halfOpen ? config.halfOpenCalculateSize : config.closeCalculateSize;
		results.addLast(ok);
		while (results.size() > size) {
			results.removeFirst();
		}
		if (results.size() < size) {
			return;
		}
		long failures = results.stream().filter(r -> !r).count();
		if (failures * 100 >= (long) config.failureRate * size) {
			openUntil = System.currentTimeMillis() + config.openSec * 1000L;
		} else if (!halfOpen) {
			return;
		}
		halfOpen = false;
		results.clear();
	}

	/**
	 * Thrown while the breaker of an outbound target is open; status is the fuse option's outbound
	 * error status code.
	 */
	public static class OutboundFuseException extends RuntimeException {

		private final int status;

		public OutboundFuseException(String target, int status) {
			super("outbound [" + target + "] is fused");
			this.status = status;
		}

		public int getStatus() {
			return status;
		}
	}
}
