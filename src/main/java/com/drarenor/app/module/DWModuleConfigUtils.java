/*
 * Reads a module's module.properties once per absolute path and caches it, so later changes to the
 * file are not seen. A null module name answers null, and a missing file caches empty Properties
 * so every key answers null.
 */
package com.drarenor.app.module;

import com.drarenor.app.common.DWPathUtils;
import com.drarenor.app.container.exceptions.DWRuntimeException;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reads a module's own properties from modules/&lt;name&gt;/module.properties.
 */
public class DWModuleConfigUtils {

	private static final Map<String, Properties> PROPERTIES = new ConcurrentHashMap<>();

	public static String getProperty(String moduleName, String key) {
		if (moduleName == null) {
			return null;
		}
		File file = new File(new File(DWPathUtils.getModulesPath(), moduleName), "module.properties");
		return PROPERTIES.computeIfAbsent(file.getAbsolutePath(), path -> load(file)).getProperty(key);
	}

	private static Properties load(File file) {
		Properties properties = new Properties();
		// isFile is false for a missing file or a directory, leaving the properties empty rather
		// than failing.
		if (file.isFile()) {
			try (Reader reader = new FileReader(file, StandardCharsets.UTF_8)) {
				properties.load(reader);
			} catch (IOException e) {
				throw new DWRuntimeException("cannot read " + file, e);
			}
		}
		return properties;
	}
}
