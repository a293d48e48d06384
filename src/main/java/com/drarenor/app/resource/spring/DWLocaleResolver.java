package com.drarenor.app.resource.spring;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Locale;

import org.springframework.util.StringUtils;
import org.springframework.web.servlet.i18n.AcceptHeaderLocaleResolver;

/**
 * Takes the locale from the "locale" header (e.g. zh_TW or en-US), else from Accept-Language.
 */
public class DWLocaleResolver extends AcceptHeaderLocaleResolver {

	@Override
	public Locale resolveLocale(HttpServletRequest request) {
		String locale = request.getHeader("locale");
		return StringUtils.hasText(locale) ? StringUtils.parseLocale(locale) : super.resolveLocale(request);
	}
}
