package com.drarenor.app.module;

import com.drarenor.app.service.DWServiceBuilder;

/**
 * A service of a module: its interface, named by the interface's simple name.
 */
public class DWServiceInfo {

	private static DWServiceBuilder serviceBuilder;

	private final String moduleName;
	private final String serviceName;
	private final Class<?> serviceInterface;

	public DWServiceInfo(String moduleName, String serviceName, Class<?> serviceInterface) {
		this.moduleName = moduleName;
		this.serviceName = serviceName;
		this.serviceInterface = serviceInterface;
	}

	public static void setServiceBuilder(DWServiceBuilder builder) {
		serviceBuilder = builder;
	}

	public String getModuleName() {
		return moduleName;
	}

	public String getServiceName() {
		return serviceName;
	}

	public Class<?> getServiceInterface() {
		return serviceInterface;
	}

	/**
	 * The service's implementation, built by the service builder.
	 */
	public Object getService() {
		return serviceBuilder.build(this);
	}
}
