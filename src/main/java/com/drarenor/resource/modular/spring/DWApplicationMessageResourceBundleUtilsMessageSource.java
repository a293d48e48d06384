package com.drarenor.resource.modular.spring;

import org.springframework.context.support.ResourceBundleMessageSource;

/**
 * The program's message source: the "messages" bundles of the program's class path, then the extra
 * base names of spring.messages.basename.
 */
public class DWApplicationMessageResourceBundleUtilsMessageSource extends ResourceBundleMessageSource {

	public static final String BASE_NAME = "messages";

	public DWApplicationMessageResourceBundleUtilsMessageSource(String[] extraBaseNames) {
		setDefaultEncoding("UTF-8");
		addBasenames(BASE_NAME);
		if (extraBaseNames != null) {
			addBasenames(extraBaseNames);
		}
	}
}
