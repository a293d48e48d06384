package com.drarenor.resource.modular.spring;

import com.drarenor.app.module.DWModuleClassLoader;
import com.drarenor.app.resource.DWApplicationMessageResourceBundleUtils;

import java.net.URLClassLoader;

import org.springframework.context.support.ResourceBundleMessageSource;

/**
 * A module's message source: the "messages" bundles of the module's own classes and jars (not its
 * parent class loader's), then the program's message source.
 */
public class DWModuleMessageResourceBundleUtilsMessageSource extends ResourceBundleMessageSource {

	public DWModuleMessageResourceBundleUtilsMessageSource(String moduleName) {
		setDefaultEncoding("UTF-8");
		setBasenames(DWApplicationMessageResourceBundleUtilsMessageSource.BASE_NAME);
		setBundleClassLoader(new URLClassLoader(DWModuleClassLoader.getModuleClassLoader(moduleName).getURLs(), null));
		setParentMessageSource(DWApplicationMessageResourceBundleUtils.getMessageSource());
	}
}
