/*
 * Runs before each handled request and passes the service chain header to
 * DWServiceChainUtils.receive.
 */
package com.drarenor.app.service.interceptor.http;

import com.drarenor.app.service.utils.DWServiceChainUtils;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.HandlerInterceptor;

/**
 * Reads the service chain of an incoming request into the DWServiceContext.
 */
public class DWServiceChainHttpRequestHandler implements HandlerInterceptor {

	@Override
	public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) {
		// getHeader gives null when the header is absent.
		DWServiceChainUtils.receive(request.getHeader(DWServiceChainUtils.SERVICE_CHAIN_HEADER));
		// Returning true lets the request go on to its handler.
		return true;
	}
}
