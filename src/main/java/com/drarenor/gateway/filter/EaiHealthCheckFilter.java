package com.drarenor.gateway.filter;

import com.drarenor.gateway.result.DWEAIResultHandler;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

/**
 * Answers the EAI server's health check (a request with digi-action: health) on the EAI service
 * path itself, without calling a service.
 */
public class EaiHealthCheckFilter implements Filter {

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		if (!"health".equals(((HttpServletRequest) request).getHeader("digi-action"))) {
			chain.doFilter(request, response);
			return;
		}
		HttpServletResponse httpResponse = (HttpServletResponse) response;
		httpResponse.setContentType("application/json;charset=UTF-8");
		httpResponse.getWriter().write(DWEAIResultHandler.output("UP"));
	}
}
