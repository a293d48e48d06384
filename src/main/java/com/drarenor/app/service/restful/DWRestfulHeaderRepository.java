package com.drarenor.app.service.restful;

import com.drarenor.app.container.DWHeader;
import com.drarenor.app.container.DWHeaderRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The service methods reachable under /restful/standard, keyed by HTTP method and path. A route
 * without HTTP method answers any method. They are found by route only, not by service name.
 */
public class DWRestfulHeaderRepository implements DWHeaderRepository {

	private static final String ANY_METHOD = "*";

	private final Map<String, DWHeader> routes = new ConcurrentHashMap<>();

	public void addHeader(String httpMethod, String path, DWHeader header) {
		routes.put((httpMethod == null ? ANY_METHOD : httpMethod) + " " + path, header);
	}

	public DWHeader getHeader(String httpMethod, String path) {
		DWHeader header = routes.get(httpMethod + " " + path);
		return header != null ? header : routes.get(ANY_METHOD + " " + path);
	}

	@Override
	public DWHeader getHeader(String moduleName, String serviceName, String methodName, Map<String, Object> parameters) {
		return null;
	}

	@Override
	public List<DWHeader> getAllHeader() {
		return new ArrayList<>(routes.values());
	}
}
