package com.drarenor.app.service.commons.config;

import com.drarenor.app.module.DWServiceInfo;

import java.util.List;
import java.util.Map;

/**
 * Hands the commons service interfaces and their implementations, keyed by commons service name,
 * to the module service processor.
 */
public class DWServiceCommonsProvider {

	private final Map<String, List<Class<?>>> interfaceServices;
	private final Map<String, List<DWServiceInfo>> implementServices;

	public DWServiceCommonsProvider(Map<String, List<Class<?>>> interfaceServices, Map<String, List<DWServiceInfo>> implementServices) {
		this.interfaceServices = interfaceServices;
		this.implementServices = implementServices;
	}

	public Map<String, List<Class<?>>> getInterfaceServices() {
		return interfaceServices;
	}

	public Map<String, List<DWServiceInfo>> getImplementServices() {
		return implementServices;
	}
}
