/*
 * Ties DWServiceContext to the request lifecycle. At request start it clears the context and
 * copies each request header name, with its first value, into the fresh context's request header
 * map. At request end it clears the context again, so each request starts and ends with no earlier
 * values left in it.
 */
package com.drarenor.gateway.listener;

import com.drarenor.app.service.DWServiceContext;

import jakarta.servlet.ServletRequestEvent;
import jakarta.servlet.ServletRequestListener;
import jakarta.servlet.http.HttpServletRequest;

import java.util.Collections;
import java.util.Map;

import org.springframework.core.Ordered;

/**
 * Opens a fresh DWServiceContext, holding the request's headers, for each request and clears it
 * at the request's end.
 */
public class DWServletRequestListener implements ServletRequestListener {

	public static final int SERVLET_REQUEST_LISTENER_ORDER = Ordered.HIGHEST_PRECEDENCE;

	@Override
	public void requestInitialized(ServletRequestEvent event) {
		// Clearing first means the context starts empty even if an earlier request's values were
		// not cleared.
		DWServiceContext.clear();
		HttpServletRequest request = (HttpServletRequest) event.getServletRequest();
		Map<String, Object> requestHeader = DWServiceContext.getContext().getRequestHeader();
		// getHeader returns only the first value of a repeated header; names keep the case the
		// servlet container reports.
		Collections.list(request.getHeaderNames()).forEach(name -> requestHeader.put(name, request.getHeader(name)));
	}

	@Override
	public void requestDestroyed(ServletRequestEvent event) {
		DWServiceContext.clear();
	}
}
