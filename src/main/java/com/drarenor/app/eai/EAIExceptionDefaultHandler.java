/*
 * Logs the failure with its stack trace and turns it into a JSON 500 response whose errorCode is
 * the exception's simple class name and whose message is the exception message.
 */
package com.drarenor.app.eai;

import com.google.gson.JsonObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

/**
 * The EAI error form, status 500: {"code":"-1","errorCode":&lt;exception class&gt;,"message":..}.
 */
public class EAIExceptionDefaultHandler implements EAIExceptionHandler {

	private static Log log = LogFactory.getLog(EAIExceptionDefaultHandler.class);

	@Override
	public ResponseEntity<String> handle(Throwable e) {
		log.error("EAI call failed", e);
		JsonObject output = new JsonObject();
		output.addProperty("code", "-1");
		output.addProperty("errorCode", e.getClass().getSimpleName());
		// A null message is stored as JSON null, so the member is still written, with a null
		// value.
		output.addProperty("message", e.getMessage());
		return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).contentType(MediaType.APPLICATION_JSON)
				.body(output.toString());
	}
}
