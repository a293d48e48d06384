/*
 * Runs each module's configured start-up methods once after Spring Boot has started. For every
 * module it reads the onLoadMethods property, splits it into Service.method entries and invokes
 * each one through the container with an empty parameter map. An unknown or malformed entry stops
 * the whole run with an exception, so later entries and modules are not called.
 */
package com.drarenor.gateway;

import com.drarenor.app.container.DWContainerContext;
import com.drarenor.app.container.DWHeader;
import com.drarenor.app.container.exceptions.DWRuntimeException;
import com.drarenor.app.module.DWModuleConfigUtils;
import com.drarenor.app.module.spring.DWModuleSpringUtils;

import java.util.Map;

import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.CommandLineRunner;

/**
 * Once the application has started, calls through the container each module's on-load methods:
 * "onLoadMethods" of its module.properties, comma-separated Service.method names of methods
 * without parameters.
 */
public class OnLoadMethodsStartupEvent implements CommandLineRunner {

	private final DWContainerContext containerContext;

	public OnLoadMethodsStartupEvent(DWContainerContext containerContext, ApplicationArguments applicationArguments) {
		this.containerContext = containerContext;
	}

	@Override
	public void run(String... args) throws Exception {
		for (String moduleName : DWModuleSpringUtils.getModuleNameList()) {
			String methods = DWModuleConfigUtils.getProperty(moduleName, "onLoadMethods");
			// Modules without the property are skipped.
			if (methods == null) {
				continue;
			}
			for (String name : methods.split(",")) {
				// Only an entry with exactly one dot gives two parts. For example, "a.b.c" gives
				// three parts, and an empty entry from "x,,y" gives one part, so both fail below.
				String[] names = name.trim().split("\\.");
				// getHeader is asked only for two-part entries, and gets an empty map because
				// on-load methods take no parameters.
				DWHeader header = names.length == 2 ? containerContext.getHeader(moduleName, names[0], names[1], Map.of()) : null;
				if (header == null) {
					throw new DWRuntimeException("no on-load method " + name.trim() + " in module " + moduleName);
				}
				containerContext.invoke(header, Map.of());
			}
		}
	}
}
