package com.drarenor.app.container;

import java.util.List;
import java.util.Map;

public interface DWHeaderRepository {

	/**
	 * The method of the service that matches the named parameters, or null.
	 */
	DWHeader getHeader(String moduleName, String serviceName, String methodName, Map<String, Object> parameters);

	List<DWHeader> getAllHeader();
}
