/*
 * During lookup, walks the module names from DWModuleSpringUtils, loads each class named in a
 * module's "services" property through that module's class loader, and wraps it as a DWServiceInfo
 * named by its simple class name. Each info, and then every DWServiceInfo in the commons
 * implementation map, is passed to all parsers in list order.
 */
package com.drarenor.app.module;

import com.drarenor.app.container.exceptions.DWRuntimeException;
import com.drarenor.app.module.spring.DWModuleSpringUtils;
import com.drarenor.app.service.DWServiceDefinitionParser;
import com.drarenor.app.service.DWServiceLookupProcessor;

import java.util.List;
import java.util.Map;

/**
 * Finds each module's services, the interfaces listed (comma-separated) under "services" in its
 * module.properties, and hands each one, and every commons implementation, to every parser.
 */
public class DWModuleServiceProcessor implements DWServiceLookupProcessor {

	private final List<DWServiceDefinitionParser> serviceDefParsers;
	private Map<String, List<Class<?>>> commonsInterfaces;
	private Map<String, List<DWServiceInfo>> commonsImplements;

	public DWModuleServiceProcessor(List<DWServiceDefinitionParser> serviceDefParsers) {
		this.serviceDefParsers = serviceDefParsers;
	}

	public void setCommonsInterfaces(Map<String, List<Class<?>>> commonsInterfaces) {
		this.commonsInterfaces = commonsInterfaces;
	}

	public void setCommonsImplements(Map<String, List<DWServiceInfo>> commonsImplements) {
		this.commonsImplements = commonsImplements;
	}

	@Override
	public void lookup() {
		for (String moduleName : DWModuleSpringUtils.getModuleNameList()) {
			String services = DWModuleConfigUtils.getProperty(moduleName, "services");
			if (services == null) {
				continue;
			}
			for (String className : services.split(",")) {
				try {
					// Passing false loads the class without running its static initializers; names
					// are trimmed, so "a.B, c.D" yields two classes.
					Class<?> serviceInterface = Class.forName(className.trim(), false, DWModuleClassLoader.getModuleClassLoader(moduleName));
					parse(new DWServiceInfo(moduleName, serviceInterface.getSimpleName(), serviceInterface));
				} catch (ClassNotFoundException e) {
					// One missing class stops the whole lookup with an unchecked exception naming
					// the class and its module.
					throw new DWRuntimeException("service " + className + " of module " + moduleName + " not found", e);
				}
			}
		}
		// commonsImplements is optional; when never set, only the module services are parsed.
		if (commonsImplements != null) {
			commonsImplements.values().forEach(list -> list.forEach(this::parse));
		}
	}

	private void parse(DWServiceInfo serviceInfo) {
		serviceDefParsers.forEach(parser -> parser.parse(serviceInfo));
	}
}
