package com.drarenor.app.common;

import com.drarenor.app.module.DWModuleClassLoader;
import com.drarenor.app.module.spring.DWModuleSpringUtils;

/**
 * Loads classes by name from the application's class path, then from every module.
 */
public class DWApplicationClassLoader extends ClassLoader {

	private static final DWApplicationClassLoader INSTANCE = new DWApplicationClassLoader();

	private DWApplicationClassLoader() {
		super(DWApplicationClassLoader.class.getClassLoader());
	}

	public static DWApplicationClassLoader getInstance() {
		return INSTANCE;
	}

	@Override
	protected Class<?> findClass(String name) throws ClassNotFoundException {
		for (String moduleName : DWModuleSpringUtils.getModuleNameList()) {
			try {
				return DWModuleClassLoader.getModuleClassLoader(moduleName).loadClass(name);
			} catch (ClassNotFoundException e) {
				// try the next module
			}
		}
		throw new ClassNotFoundException(name);
	}
}
