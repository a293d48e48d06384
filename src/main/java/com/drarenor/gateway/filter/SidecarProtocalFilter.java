package com.drarenor.gateway.filter;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Answers the sidecar's calls on /sidecar/*: the sidecar that fronts this app asks whether the
 * app is up, and gets {"status":"UP"} while the app serves requests.
 */
public class SidecarProtocalFilter extends OncePerRequestFilter {

	@Override
	protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
			throws ServletException, IOException {
		response.setContentType("application/json;charset=UTF-8");
		response.getWriter().write("{\"status\":\"UP\"}");
	}
}
