/*
 * Catch-all result handler that wraps any result, null included, in the success envelope using the
 * shared Gson.
 */
package com.drarenor.gateway.result;

import com.drarenor.app.json.gson.DWGsonProvider;
import com.drarenor.app.service.DWServiceContext;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

/**
 * Answers any result as {"status":200,"response":&lt;result&gt;}.
 */
public class DWDefaultResultHandler implements DWResultHandler {

	@Override
	public boolean isSupport(DWServiceContext context, Object result) {
		// Supports every result, so in DWResultHandlerList it shadows every handler placed after
		// it.
		return true;
	}

	@Override
	public ResponseEntity<String> handle(DWServiceContext context, Object result) {
		Gson gson = DWGsonProvider.getGson();
		JsonObject output = new JsonObject();
		output.addProperty("status", 200);
		// toJsonTree on a null result gives JSON null, so the body becomes
		// {"status":200,"response":null}.
		output.add("response", gson.toJsonTree(result));
		return ResponseEntity.ok().contentType(MediaType.APPLICATION_JSON).body(gson.toJson(output));
	}
}
