/*
 * Helpers for the hand-mapped controllers. read() parses the current request body as a JSON
 * object, required() fetches a non-blank field, and error() turns an exception into a JSON
 * StandardExceptionOutput answer. read() and required() report bad input as
 * IllegalArgumentException, so error() maps it to 400.
 */
package com.drarenor.gateway.controller;

import com.drarenor.gateway.output.StandardExceptionOutput;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.util.Map;

import jakarta.servlet.http.HttpServletRequest;

import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.util.FileCopyUtils;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * JSON object body of the current request, and the error answer (StandardExceptionOutput) of the
 * hand-mapped controllers: 400 for a bad request, else 500.
 */
public final class DWJsonBody {

	private DWJsonBody() {
	}

	@SuppressWarnings("unchecked")
	public static Map<String, Object> read() throws IOException {
		// Works only on a thread bound to a request; without one, currentRequestAttributes throws
		// IllegalStateException.
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest();
		String body = FileCopyUtils.copyToString(request.getReader());
		Map<String, Object> data;
		try {
			// Gson returns JSON numbers as Double here. A body that is valid JSON but not an
			// object raises a JsonParseException subclass and becomes a 400.
			data = new Gson().fromJson(body, Map.class);
		} catch (JsonParseException e) {
			throw new IllegalArgumentException("malformed JSON body: " + e.getMessage());
		}
		// Gson returns null for an empty body, so it is reported as a 400 here instead of failing
		// later.
		if (data == null) {
			throw new IllegalArgumentException("request body is empty");
		}
		return data;
	}

	public static String required(Map<String, Object> data, String key) {
		Object value = data.get(key);
		// Any value type passes through toString. For example, a JSON number 5 comes back as "5.0"
		// because Gson parsed it as a Double.
		if (value == null || value.toString().isBlank()) {
			throw new IllegalArgumentException(key + " is required");
		}
		return value.toString();
	}

	public static ResponseEntity<Object> error(Exception e) {
		// Every other exception, including IllegalStateException, is answered with 500.
		HttpStatus status = e instanceof IllegalArgumentException || e instanceof HttpMessageNotReadableException
				? HttpStatus.BAD_REQUEST : HttpStatus.INTERNAL_SERVER_ERROR;
		return ResponseEntity.status(status).contentType(MediaType.APPLICATION_JSON)
				.body(StandardExceptionOutput.getOutput(status.value(), e));
	}
}
