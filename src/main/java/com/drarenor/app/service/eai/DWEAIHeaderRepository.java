/*
 * Keeps one header per EAI service id in a concurrent map.
 */
package com.drarenor.app.service.eai;

import com.drarenor.app.container.DWHeader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The EAI services of the modules, by EAI service id.
 */
public class DWEAIHeaderRepository {

	private final Map<String, DWEAIHeader> headers = new ConcurrentHashMap<>();

	public void addHeader(DWEAIHeader header) {
		// Adding a second header with the same id replaces the first.
		headers.put(header.getEAIServiceId(), header);
	}

	public DWEAIHeader getHeader(String eaiServiceId) {
		return headers.get(eaiServiceId);
	}

	/**
	 * Returns a copy, in no fixed order.
	 */
	public List<String> getEaiServiceIdList() {
		return new ArrayList<>(headers.keySet());
	}

	public List<DWHeader> getAllHeader() {
		return new ArrayList<>(headers.values());
	}
}
