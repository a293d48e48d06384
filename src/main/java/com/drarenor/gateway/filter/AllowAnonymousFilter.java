/*
 * Abstract once-per-request filter that records, as a request attribute, that its subclass allows
 * the request without authentication. AuthenticationFilter reads that flag, so this filter must
 * run before it for the flag to count.
 */
package com.drarenor.gateway.filter;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Marks a request whose called method may run without authentication; the authentication filter
 * then lets it through without a caller.
 */
public abstract class AllowAnonymousFilter extends OncePerRequestFilter {

	/**
	 * The class name serves as the attribute key, keeping it apart from other attributes.
	 */
	private static final String ATTRIBUTE_ALLOW_ANONYMOUS = AllowAnonymousFilter.class.getName();

	public static boolean isAnonymousAllowed(HttpServletRequest request) {
		// A missing attribute reads as false.
		return Boolean.TRUE.equals(request.getAttribute(ATTRIBUTE_ALLOW_ANONYMOUS));
	}

	protected abstract boolean isAllowAnonymous(HttpServletRequest request);

	@Override
	protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
			throws ServletException, IOException {
		if (isAllowAnonymous(request)) {
			// Only true is ever set. A request the subclass does not allow gets no attribute, and
			// the chain continues in both cases.
			request.setAttribute(ATTRIBUTE_ALLOW_ANONYMOUS, Boolean.TRUE);
		}
		chain.doFilter(request, response);
	}
}
