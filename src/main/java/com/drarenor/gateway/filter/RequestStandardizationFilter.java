/*
 * Trims whitespace from each top-level string parameter that a locate filter stored in
 * DWServiceContext, in place, before the chain goes on. Nested maps and lists are not touched, and
 * a context without parameters passes through unchanged.
 */
package com.drarenor.gateway.filter;

import com.drarenor.app.service.DWServiceContext;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;

import java.io.IOException;
import java.util.Map;

/**
 * Standardizes the located call's parameters: text values are trimmed.
 */
public class RequestStandardizationFilter implements Filter {

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		Map<String, Object> parameters = DWServiceContext.getContext().getParameters();
		if (parameters != null) {
			// This edits the stored map itself, so the map must be modifiable; " 42 " becomes "42"
			// and non-strings keep their value.
			parameters.replaceAll((name, value) -> value instanceof String ? ((String) value).trim() : value);
		}
		chain.doFilter(request, response);
	}
}
