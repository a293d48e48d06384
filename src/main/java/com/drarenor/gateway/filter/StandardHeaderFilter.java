/*
 * Sets each configured header name and value on the response before the rest of the chain runs, so
 * answers written later still carry them. An OPTIONS request is answered 200 with just those
 * headers and goes no further.
 */
package com.drarenor.gateway.filter;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.Map;

import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Writes the cross-domain headers on every answer and answers a preflight OPTIONS itself.
 */
public class StandardHeaderFilter extends OncePerRequestFilter {

	private final Map<String, String> headers;

	public StandardHeaderFilter(Map<String, String> headers) {
		this.headers = headers;
	}

	@Override
	protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
			throws ServletException, IOException {
		// setHeader replaces any value already set under the same name.
		headers.forEach(response::setHeader);
		// OPTIONS in any letter case ends here, whatever the path.
		if ("OPTIONS".equalsIgnoreCase(request.getMethod())) {
			response.setStatus(HttpServletResponse.SC_OK);
			return;
		}
		chain.doFilter(request, response);
	}
}
