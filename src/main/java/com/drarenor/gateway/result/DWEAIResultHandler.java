/*
 * Result handler chosen by the type of the request header rather than by the result; it builds the
 * body with the static output method.
 */
package com.drarenor.gateway.result;

import com.drarenor.app.json.gson.DWGsonProvider;
import com.drarenor.app.service.DWServiceContext;
import com.drarenor.app.service.eai.DWEAIHeader;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

/**
 * Answers the result of an EAI service in the EAI result form:
 * {"code":"0","message":"success","data":&lt;result&gt;}.
 */
public class DWEAIResultHandler implements DWResultHandler {

	@Override
	public boolean isSupport(DWServiceContext context, Object result) {
		// A request with a non-EAI header falls through to the next handler in the list.
		return context.getHeader() instanceof DWEAIHeader;
	}

	@Override
	public ResponseEntity<String> handle(DWServiceContext context, Object result) {
		return ResponseEntity.ok().contentType(MediaType.APPLICATION_JSON).body(output(result));
	}

	/**
	 * Static, so the same success form can be built without a handler; code is the string "0", not
	 * a number, and null data becomes JSON null.
	 */
	public static String output(Object data) {
		Gson gson = DWGsonProvider.getGson();
		JsonObject output = new JsonObject();
		output.addProperty("code", "0");
		output.addProperty("message", "success");
		output.add("data", gson.toJsonTree(data));
		return gson.toJson(output);
	}
}
