package com.drarenor.app.common;

import java.io.File;

public class DWPathUtils {

	public static String getContextPath() {
		return DWApplicationConfigUtils.getProperty("server.servlet.context-path", "");
	}

	/**
	 * The modules folder, dap.modules.path (default "modules", relative to the working directory).
	 */
	public static File getModulesPath() {
		return new File(DWApplicationConfigUtils.getProperty("dap.modules.path", "modules"));
	}
}
