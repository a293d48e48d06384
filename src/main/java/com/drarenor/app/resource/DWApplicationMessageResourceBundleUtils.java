package com.drarenor.app.resource;

import org.springframework.context.MessageSource;

/**
 * Keeps the program's message source for callers outside Spring.
 */
public class DWApplicationMessageResourceBundleUtils {

	private static MessageSource messageSource;

	public static void setMessageSource(MessageSource messageSource) {
		DWApplicationMessageResourceBundleUtils.messageSource = messageSource;
	}

	public static MessageSource getMessageSource() {
		return messageSource;
	}
}
