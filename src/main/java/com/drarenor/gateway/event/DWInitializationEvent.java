package com.drarenor.gateway.event;

import java.util.Map;

/**
 * One step of POST /api/app/initialize; gets the request's data and answers its result.
 */
public interface DWInitializationEvent {

	Object initialize(Map<String, Object> data) throws Exception;
}
