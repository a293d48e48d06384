/*
 * Per-module URLClassLoader whose parent is the loader of this class, cached by absolute module
 * directory so each module gets one shared loader. getCurrentModuleName reads the thread's context
 * class loader, which callers set to a module's loader while its code runs. Resource names
 * containing the separator are split: the part before it selects another module's loader, and the
 * rest is looked up there.
 */
package com.drarenor.app.module;

import com.drarenor.app.common.DWPathUtils;
import com.drarenor.app.container.exceptions.DWRuntimeException;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads a module's own classes and resources from modules/&lt;name&gt;/classes and
 * modules/&lt;name&gt;/lib/*.jar. A resource named "other#path" is read from module "other".
 */
public class DWModuleClassLoader extends URLClassLoader {

	/**
	 * computeIfAbsent makes concurrent first requests for one module share a single loader.
	 */
	private static final Map<String, DWModuleClassLoader> LOADERS = new ConcurrentHashMap<>();
	private static String otherModuleResourceNameSeparator = "#";

	private final String moduleName;

	private DWModuleClassLoader(String moduleName, URL[] urls) {
		super(urls, DWModuleClassLoader.class.getClassLoader());
		this.moduleName = moduleName;
	}

	public static DWModuleClassLoader getModuleClassLoader(String moduleName) {
		File moduleDir = new File(DWPathUtils.getModulesPath(), moduleName);
		return LOADERS.computeIfAbsent(moduleDir.getAbsolutePath(), key -> {
			List<URL> urls = new ArrayList<>();
			urls.add(toURL(new File(moduleDir, "classes")));
			// listFiles returns null when lib is missing or not a directory; the module then loads
			// only from classes.
			File[] jars = new File(moduleDir, "lib").listFiles((dir, name) -> name.endsWith(".jar"));
			if (jars != null) {
				for (File jar : jars) {
					urls.add(toURL(jar));
				}
			}
			return new DWModuleClassLoader(moduleName, urls.toArray(new URL[0]));
		});
	}

	/**
	 * The module whose code runs on this thread (its class loader is the context class loader),
	 * or null outside modules.
	 */
	public static String getCurrentModuleName() {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		return loader instanceof DWModuleClassLoader ? ((DWModuleClassLoader) loader).moduleName : null;
	}

	public static void setOtherModuleResourceNameSeparator(String separator) {
		otherModuleResourceNameSeparator = separator;
	}

	@Override
	public URL findResource(String name) {
		// With separator "#", "billing#conf/a.xml" gives index 7 and looks up "conf/a.xml" in
		// module billing; only the first separator splits, so any later "#" stays in the forwarded
		// name.
		int index = name.indexOf(otherModuleResourceNameSeparator);
		if (index < 0) {
			return super.findResource(name);
		}
		return getModuleClassLoader(name.substring(0, index))
				.findResource(name.substring(index + otherModuleResourceNameSeparator.length()));
	}

	private static URL toURL(File file) {
		try {
			return file.toURI().toURL();
		} catch (MalformedURLException e) {
			throw new DWRuntimeException(e.getMessage(), e);
		}
	}
}
