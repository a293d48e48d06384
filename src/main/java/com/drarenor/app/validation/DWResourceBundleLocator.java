/*
 * Adapts the program-wide message source to Hibernate Validator's ResourceBundleLocator by
 * wrapping it for each requested locale.
 */
package com.drarenor.app.validation;

import com.drarenor.app.resource.DWApplicationMessageResourceBundleUtils;

import java.util.Locale;
import java.util.ResourceBundle;

import org.hibernate.validator.spi.resourceloading.ResourceBundleLocator;
import org.springframework.context.support.MessageSourceResourceBundle;

/**
 * Constraint messages from the program's message bundles.
 */
public class DWResourceBundleLocator implements ResourceBundleLocator {

	@Override
	public ResourceBundle getResourceBundle(Locale locale) {
		// The source is fetched on every call, so it is read at validation time rather than when
		// the locator is created.
		return new MessageSourceResourceBundle(DWApplicationMessageResourceBundleUtils.getMessageSource(), locale);
	}
}
