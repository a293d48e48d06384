package com.drarenor.eai;

import com.drarenor.AppTestSupport;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

/**
 * EAI calls to the program, and what the EAI stand-in (stubs/EaiStub.java on 18081) took.
 */
public abstract class EaiTestSupport extends AppTestSupport {

	static final String EAI_URL = "http://127.0.0.1:18081";

	/** Posts to the program with "name", "value" header pairs and the test token. */
	protected Response eai(String path, String json, String... headers) throws Exception {
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + path))
				.header("Content-Type", "application/json").header("token", "test-token");
		for (int i = 0; i < headers.length; i += 2)
			request.header(headers[i], headers[i + 1]);
		HttpResponse<String> response = HttpClient.newHttpClient().send(
				request.POST(HttpRequest.BodyPublishers.ofString(json)).build(), HttpResponse.BodyHandlers.ofString());
		return new Response(response.statusCode(), response.body());
	}

	static String stub(String path) throws Exception {
		return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(EAI_URL + path)).build(),
				HttpResponse.BodyHandlers.ofString()).body();
	}

	/** The fasync result of the request that the stand-in took, waiting up to 10 s; null if none. */
	static JsonObject awaitResult(String reqId) throws Exception {
		for (int i = 0; i < 100; i++, Thread.sleep(100))
			for (JsonElement result : JsonParser.parseString(stub("/results")).getAsJsonArray())
				if (new JsonPrimitive(reqId).equals(result.getAsJsonObject().getAsJsonObject("headers").get("digi-reqid")))
					return result.getAsJsonObject();
		return null;
	}
}
