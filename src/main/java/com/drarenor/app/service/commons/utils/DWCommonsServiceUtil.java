package com.drarenor.app.service.commons.utils;

import com.drarenor.app.container.exceptions.DWRuntimeException;
import com.drarenor.app.module.DWModuleConfigUtils;
import com.drarenor.app.module.DWServiceInfo;
import com.drarenor.app.module.spring.DWModuleSpringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Commons services: interfaces of the program's class path listed by name in
 * META-INF/dap/commons-services.properties (name=interface[,interface...]); a module implements the
 * names listed in "commonsServices" of its module.properties (names not defined are skipped), each
 * interface by a bean named as the interface's simple name.
 */
public class DWCommonsServiceUtil {

	public static final String COMMONS_SERVICES_RESOURCE = "META-INF/dap/commons-services.properties";

	/**
	 * The commons service interfaces, keyed by commons service name.
	 */
	public static Map<String, List<Class<?>>> getCommonsServiceInterfaces() {
		Map<String, List<Class<?>>> interfaces = new LinkedHashMap<>();
		ClassLoader classLoader = DWCommonsServiceUtil.class.getClassLoader();
		try {
			for (URL url : Collections.list(classLoader.getResources(COMMONS_SERVICES_RESOURCE))) {
				Properties properties = new Properties();
				try (InputStream in = url.openStream()) {
					properties.load(in);
				}
				for (String name : properties.stringPropertyNames()) {
					for (String className : properties.getProperty(name).split(",")) {
						interfaces.computeIfAbsent(name, key -> new ArrayList<>()).add(classLoader.loadClass(className.trim()));
					}
				}
			}
		} catch (IOException | ClassNotFoundException e) {
			throw new DWRuntimeException("cannot read commons services: " + e.getMessage(), e);
		}
		return interfaces;
	}

	/**
	 * The modules' implementations of the commons service interfaces, keyed by commons service name.
	 */
	public static Map<String, List<DWServiceInfo>> getCommonsServiceImplements() {
		Map<String, List<Class<?>>> interfaces = getCommonsServiceInterfaces();
		Map<String, List<DWServiceInfo>> implementations = new LinkedHashMap<>();
		for (String moduleName : DWModuleSpringUtils.getModuleNameList()) {
			String names = DWModuleConfigUtils.getProperty(moduleName, "commonsServices");
			if (names == null) {
				continue;
			}
			for (String name : names.split(",")) {
				for (Class<?> serviceInterface : interfaces.getOrDefault(name.trim(), List.of())) {
					implementations.computeIfAbsent(name.trim(), key -> new ArrayList<>())
							.add(new DWServiceInfo(moduleName, serviceInterface.getSimpleName(), serviceInterface));
				}
			}
		}
		return implementations;
	}
}
