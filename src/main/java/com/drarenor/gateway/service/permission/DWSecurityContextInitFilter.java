package com.drarenor.gateway.service.permission;

import com.google.gson.JsonObject;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Opens the security context of a request: the caller (userId, tenantId) that the token filter
 * verifies is kept here for the request's thread and dropped when the request ends.
 */
public class DWSecurityContextInitFilter extends OncePerRequestFilter {

	private static final ThreadLocal<JsonObject> CALLER = new ThreadLocal<>();

	/**
	 * The verified caller of the current request, or null for an anonymous call.
	 */
	public static JsonObject getCaller() {
		return CALLER.get();
	}

	public static void setCaller(JsonObject caller) {
		CALLER.set(caller);
	}

	public static String getUserId() {
		return get("userId");
	}

	public static String getTenantId() {
		return get("tenantId");
	}

	private static String get(String name) {
		JsonObject caller = CALLER.get();
		return caller == null || !caller.has(name) ? null : caller.get(name).getAsString();
	}

	@Override
	protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
			throws ServletException, IOException {
		CALLER.remove();
		try {
			chain.doFilter(request, response);
		} finally {
			CALLER.remove();
		}
	}
}
