/*
 * Reads the caller from DWSecurityContextInitFilter's thread-local, so it must run after the
 * filter that sets the caller and inside that filter's chain. For a known caller it posts the
 * service path to IAM, then to CAC, each only when enabled, and lets the request continue only if
 * neither refuses.
 */
package com.drarenor.gateway.service.permission;

import com.drarenor.gateway.service.permission.config.DWServicePermissionConfig;
import com.drarenor.iam.HttpRequester;
import com.google.gson.JsonObject;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.http.HttpStatus;
import org.springframework.web.filter.OncePerRequestFilter;
import org.springframework.web.server.ResponseStatusException;

/**
 * Refuses (403) a call whose user (asked of IAM, dap.user.permission.enable) or tenant (asked of
 * CAC, dap.tenant.permission.enable) may not use the called service. Anonymous calls have no
 * caller to check.
 */
public class DWServicePermissionFilter extends OncePerRequestFilter {

	@Autowired
	@Qualifier("dw-service-permission-config")
	private DWServicePermissionConfig config;

	@Override
	protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
			throws ServletException, IOException {
		if (DWSecurityContextInitFilter.getCaller() != null) {
			// The service is the URI without the context path; e.g. context "/app" and URI
			// "/app/order/list" give "/order/list".
			String service = request.getRequestURI().substring(request.getContextPath().length());
			if (config.isValidUserPermission()) {
				check(config.getIamHostUrl() + "/api/iam/permission/user", "user", service);
			}
			if (config.isValidTenantPermission()) {
				check(config.getCacHostUrl() + "/api/cac/permission/tenant", "tenant", service);
			}
		}
		// Reached only when no check threw; a refusal leaves through the ResponseStatusException.
		chain.doFilter(request, response);
	}

	private void check(String url, String who, String service) {
		JsonObject answer = HttpRequester.post(url, HttpRequester.json(
				"userId", DWSecurityContextInitFilter.getUserId(), "tenantId", DWSecurityContextInitFilter.getTenantId(),
				"appId", config.getAppId(), "service", service), "app-token", config.getAppToken());
		// A 4xx answer makes post return null and counts as a refusal; 5xx answers, connection
		// failures and an open breaker throw from post instead.
		if (answer == null || !answer.get("allowed").getAsBoolean()) {
			throw new ResponseStatusException(HttpStatus.FORBIDDEN, who + " has no permission for " + service);
		}
	}
}
