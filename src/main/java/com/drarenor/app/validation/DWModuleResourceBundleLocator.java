/*
 * Gives Hibernate Validator a ResourceBundle for each locale, backed by a module-scoped Spring
 * MessageSource. This way constraint message keys resolve against that module's messages.
 */
package com.drarenor.app.validation;

import com.drarenor.resource.modular.spring.DWModuleMessageResourceBundleUtilsMessageSource;

import java.util.Locale;
import java.util.ResourceBundle;

import org.hibernate.validator.spi.resourceloading.ResourceBundleLocator;
import org.springframework.context.MessageSource;
import org.springframework.context.support.MessageSourceResourceBundle;

/**
 * Constraint messages from a module's message bundles, then the program's.
 */
public class DWModuleResourceBundleLocator implements ResourceBundleLocator {

	private final MessageSource messageSource;

	public DWModuleResourceBundleLocator(String moduleName) {
		// Each locator builds its own MessageSource for the module name it is given.
		this.messageSource = new DWModuleMessageResourceBundleUtilsMessageSource(moduleName);
	}

	@Override
	public ResourceBundle getResourceBundle(Locale locale) {
		// Returns a new wrapper on each call; every key lookup goes through the MessageSource for
		// that locale.
		return new MessageSourceResourceBundle(messageSource, locale);
	}
}
