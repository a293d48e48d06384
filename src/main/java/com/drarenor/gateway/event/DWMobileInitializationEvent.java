/*
 * Sends the initialization data as JSON to the mobile platform and returns the parsed reply. Both
 * URL parts must be set before initialize runs.
 */
package com.drarenor.gateway.event;

import com.google.gson.Gson;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Map;

/**
 * Posts the initialization data to the mobile platform (mobileUrl + mobileApiInit) and answers its
 * JSON reply.
 */
public class DWMobileInitializationEvent implements DWInitializationEvent {

	private String mobileUrl;
	private String mobileApiInitPath;

	public void setMobileUrl(String mobileUrl) {
		this.mobileUrl = mobileUrl;
	}

	public void setMobileApiInitPath(String mobileApiInitPath) {
		this.mobileApiInitPath = mobileApiInitPath;
	}

	@Override
	public Object initialize(Map<String, Object> data) throws Exception {
		Gson gson = new Gson();
		HttpRequest request = HttpRequest.newBuilder(URI.create(mobileUrl + mobileApiInitPath))
				.header("Content-Type", "application/json")
				.POST(HttpRequest.BodyPublishers.ofString(gson.toJson(data)))
				.build();
		// A new HttpClient is made for each call, and send blocks until the whole body has
		// arrived.
		HttpResponse<String> response = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
		// Integer division keeps the hundreds digit. For example, 204 gives 2 and passes, while
		// 302 gives 3 and fails, since the default client does not follow redirects.
		if (response.statusCode() / 100 != 2) {
			throw new IllegalStateException("mobile initialization answered " + response.statusCode() + ": " + response.body());
		}
		// With Object.class, Gson returns maps, lists, strings, Doubles or booleans, as the
		// reply's JSON shape dictates.
		return gson.fromJson(response.body(), Object.class);
	}
}
