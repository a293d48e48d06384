package com.drarenor.gateway.filter;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.springframework.http.HttpStatus;
import org.springframework.web.filter.OncePerRequestFilter;
import org.springframework.web.server.ResponseStatusException;

/**
 * Refuses (401) a call whose caller cannot be authenticated, unless the called method allows
 * anonymous calls.
 */
public abstract class AuthenticationFilter extends OncePerRequestFilter {

	/**
	 * Authenticates the caller of the request; returns why that failed, or null on success.
	 */
	protected abstract String authenticate(HttpServletRequest request);

	@Override
	protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
			throws ServletException, IOException {
		String failure = authenticate(request);
		if (failure != null && !AllowAnonymousFilter.isAnonymousAllowed(request)) {
			throw new ResponseStatusException(HttpStatus.UNAUTHORIZED, failure);
		}
		chain.doFilter(request, response);
	}
}
