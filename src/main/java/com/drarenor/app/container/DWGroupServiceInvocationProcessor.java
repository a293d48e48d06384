/*
 * Forwards the call over HTTP only for headers built with a url. The parameters are serialized
 * with the platform Gson and the remote JSON reply is parsed. Local headers have a null url and
 * pass to the next processor unchanged.
 */
package com.drarenor.app.container;

import com.drarenor.app.container.exceptions.DWRuntimeException;
import com.drarenor.app.json.gson.DWGsonProvider;
import com.drarenor.app.service.DWServiceContext;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Sends a call of a service group to the group's program (POST url/restful/service/...) and
 * answers its "response", passing on the caller's token; other calls go on to the next processor.
 */
public class DWGroupServiceInvocationProcessor implements DWServiceInvocationProcessor {

	@Override
	public Object invoke(DWHeader header, Map<String, Object> parameters, Callable<Object> next) throws Exception {
		if (header.getUrl() == null) {
			return next.call();
		}
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(header.getUrl() + "/restful/service/"
						+ header.getModuleName() + "/" + header.getServiceName() + "/" + header.getMethodName()))
				.header("Content-Type", "application/json")
				.POST(HttpRequest.BodyPublishers.ofString(DWGsonProvider.getGson().toJson(parameters)));
		Object token = DWServiceContext.getContext().getRequestHeader().get("token");
		if (token != null) {
			request.header("token", token.toString());
		}
		// A new HttpClient is made for each call, and send blocks until the whole body is read.
		HttpResponse<String> response = HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
		// Any status other than 200, including other 2xx codes, raises DWRuntimeException carrying
		// the body.
		if (response.statusCode() != 200) {
			throw new DWRuntimeException("service group " + header.getModuleName() + " answered " + response.body());
		}
		JsonObject body = JsonParser.parseString(response.body()).getAsJsonObject();
		// Returns a Gson JsonElement, not a Java value, or null when "response" is absent. A body
		// that is not a JSON object makes getAsJsonObject throw IllegalStateException.
		return body.get("response");
	}
}
