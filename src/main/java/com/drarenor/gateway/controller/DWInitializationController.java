package com.drarenor.gateway.controller;

import com.drarenor.gateway.event.DWInitEntryPointConfig;
import com.drarenor.gateway.event.DWInitializationEvent;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.http.ResponseEntity;

/**
 * Runs every registered initialization event with the request's data; answers each one's result
 * or error under the event's class name.
 */
public class DWInitializationController {

	public ResponseEntity<Object> initialize() {
		Map<String, Object> data;
		try {
			data = DWJsonBody.read();
		} catch (Exception e) {
			return DWJsonBody.error(e);
		}
		Map<String, Object> results = new LinkedHashMap<>();
		for (DWInitializationEvent event : DWInitEntryPointConfig.getEvents()) {
			Object result;
			try {
				result = event.initialize(data);
			} catch (Exception e) {
				result = Map.of("error", String.valueOf(e.getMessage()));
			}
			results.put(event.getClass().getSimpleName(), result);
		}
		return ResponseEntity.ok(results);
	}
}
