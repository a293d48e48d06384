/*
 * Resolves a /restful/standard call in two steps. First the restful header repository maps the
 * HTTP method and the path after the prefix to module, service and method names. Then the
 * container picks the service method that matches the request's parameters. Parameters come from
 * DWMethodLocateFilter.readParameters. A bad body answers 400 and a missing route or match answers
 * 404. On success the URI, header and parameters go into DWServiceContext before the chain
 * continues.
 */
package com.drarenor.gateway.filter;

import com.drarenor.app.container.DWContainerContext;
import com.drarenor.app.container.DWHeader;
import com.drarenor.app.container.exceptions.DWRuntimeException;
import com.drarenor.app.service.DWServiceContext;
import com.drarenor.app.service.restful.DWRestfulHeaderRepository;
import com.drarenor.gateway.output.StandardExceptionOutput;
import com.google.gson.JsonParseException;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Locates /restful/standard/{module}{path} by HTTP method and path among the restful routes, then
 * lets the container match the named parameters (JSON object body, else query string) to that
 * service method, and puts the call into the DWServiceContext. An unknown route or unmatched
 * parameters answer 404.
 */
public class DWRestfulMethodLocateFilter implements Filter {

	/**
	 * The prefix has no trailing slash, so the path handed to the repository keeps its leading
	 * one: /restful/standard/crm/orders becomes /crm/orders.
	 */
	private static final String PATH_PREFIX = "/restful/standard";

	private final DWContainerContext containerContext;

	@Autowired
	private DWRestfulHeaderRepository restfulHeaderRepository;

	public DWRestfulMethodLocateFilter(DWContainerContext containerContext) {
		this.containerContext = containerContext;
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		HttpServletRequest httpRequest = (HttpServletRequest) request;
		HttpServletResponse httpResponse = (HttpServletResponse) response;
		String uri = httpRequest.getRequestURI().substring(httpRequest.getContextPath().length());
		Map<String, Object> parameters;
		try {
			parameters = DWMethodLocateFilter.readParameters(httpRequest);
		} catch (JsonParseException | IllegalStateException e) {
			StandardExceptionOutput.write(httpResponse, HttpServletResponse.SC_BAD_REQUEST, e);
			return;
		}
		// The repository receives the HTTP method as part of the key, not just the path.
		DWHeader route = restfulHeaderRepository.getHeader(httpRequest.getMethod(), uri.substring(PATH_PREFIX.length()));
		// The route only supplies names. The header stored in the context is the container's,
		// chosen with the parameters.
		DWHeader header = route == null ? null
				: containerContext.getHeader(route.getModuleName(), route.getServiceName(), route.getMethodName(), parameters);
		if (header == null) {
			StandardExceptionOutput.write(httpResponse, HttpServletResponse.SC_NOT_FOUND,
					new DWRuntimeException("no service method " + httpRequest.getMethod() + " " + uri + " for parameters " + parameters.keySet()));
			return;
		}
		DWServiceContext context = DWServiceContext.getContext();
		context.setRequestURI(uri);
		context.setHeader(header);
		context.setParameters(parameters);
		chain.doFilter(request, response);
	}
}
