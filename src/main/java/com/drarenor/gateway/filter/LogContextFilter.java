package com.drarenor.gateway.filter;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.UUID;

import org.slf4j.MDC;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Puts the request's trace id (header PtxId, a new one when absent) into the log context as
 * PtxId while the request runs.
 */
public class LogContextFilter extends OncePerRequestFilter {

	public static final String TRACE_ID = "PtxId";

	@Override
	protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
			throws ServletException, IOException {
		String traceId = request.getHeader(TRACE_ID);
		MDC.put(TRACE_ID, traceId == null || traceId.isEmpty() ? UUID.randomUUID().toString() : traceId);
		try {
			chain.doFilter(request, response);
		} finally {
			MDC.remove(TRACE_ID);
		}
	}
}
