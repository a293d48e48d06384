/*
 * Gives each thread its own context, created on first access, which the code of one request fills
 * and reads through getContext. clear removes it, so the next getContext on that thread starts
 * from a new, empty context.
 */
package com.drarenor.app.service;

import com.drarenor.app.container.DWHeader;

import java.util.Map;

import org.springframework.util.LinkedCaseInsensitiveMap;

/**
 * The context of the request on this thread: its headers, the called service's URI, the located
 * method and the request's named parameters.
 */
public class DWServiceContext {

	/**
	 * withInitial means getContext never returns null.
	 */
	private static final ThreadLocal<DWServiceContext> CONTEXT = ThreadLocal.withInitial(DWServiceContext::new);

	/**
	 * Keys are matched without regard to case, so "Locale" and "locale" name one entry; the map is
	 * filled in place.
	 */
	private final Map<String, Object> requestHeader = new LinkedCaseInsensitiveMap<>();
	private String requestURI;
	private DWHeader header;
	private Map<String, Object> parameters;

	public static DWServiceContext getContext() {
		return CONTEXT.get();
	}

	/**
	 * Pooled threads would otherwise carry one request's state into the next.
	 */
	public static void clear() {
		CONTEXT.remove();
	}

	public Map<String, Object> getRequestHeader() {
		return requestHeader;
	}

	public String getRequestURI() {
		return requestURI;
	}

	public void setRequestURI(String requestURI) {
		this.requestURI = requestURI;
	}

	public DWHeader getHeader() {
		return header;
	}

	public void setHeader(DWHeader header) {
		this.header = header;
	}

	public Map<String, Object> getParameters() {
		return parameters;
	}

	public void setParameters(Map<String, Object> parameters) {
		this.parameters = parameters;
	}
}
