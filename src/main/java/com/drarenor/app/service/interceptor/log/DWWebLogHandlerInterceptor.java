/*
 * Times each web request from preHandle to afterCompletion by storing the start time as a request
 * attribute. It then writes one DapLogService record of type "web" with the HTTP method, URI,
 * final status and any exception.
 */
package com.drarenor.app.service.interceptor.log;

import com.drarenor.app.log.service.DapLogService;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.springframework.core.env.Environment;
import org.springframework.web.servlet.HandlerInterceptor;

/**
 * Logs each handled web request with its status.
 */
public class DWWebLogHandlerInterceptor implements HandlerInterceptor {

	/**
	 * Prefixed with the class name so the attribute does not clash with other attributes on the
	 * request.
	 */
	private static final String START_ATTRIBUTE = DWWebLogHandlerInterceptor.class.getName() + ".start";

	private final Environment environment;

	public DWWebLogHandlerInterceptor(Environment environment) {
		this.environment = environment;
	}

	@Override
	public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) {
		// Returning true lets the request continue, and it also makes Spring call afterCompletion
		// for this interceptor later.
		request.setAttribute(START_ATTRIBUTE, System.currentTimeMillis());
		return true;
	}

	@Override
	public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) {
		// Reads the start time stored by preHandle; Spring calls afterCompletion only for
		// interceptors whose preHandle returned true.
		long cost = System.currentTimeMillis() - (Long) request.getAttribute(START_ATTRIBUTE);
		// Example: "GET /api/orders 200", taken after the handler has set the final status.
		String target = request.getMethod() + " " + request.getRequestURI() + " " + response.getStatus();
		DapLogService.log(this.environment.getProperty("appId"), "web", target, cost, ex);
	}
}
