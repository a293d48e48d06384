/*
 * Matches a /restful/service/ URL to a container service method. It splits the path after the
 * prefix into module, service and method, reads the named parameters, and asks the container for
 * the method that fits those names. It then records the URI, header and parameters in
 * DWServiceContext for later filters and the controller. A body that is not JSON answers 400 and a
 * failed match answers 404, both through StandardExceptionOutput, and the chain stops there.
 * readParameters is shared with the restful filter.
 */
package com.drarenor.gateway.filter;

import com.drarenor.app.container.DWContainerContext;
import com.drarenor.app.container.DWHeader;
import com.drarenor.app.container.exceptions.DWRuntimeException;
import com.drarenor.app.json.gson.DWGsonProvider;
import com.drarenor.app.service.DWServiceContext;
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
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Locates /restful/service/{module}/{service}/{method} in the container, with the named
 * parameters of the JSON object in the body (or of the query string when the body is empty), and
 * puts them into the DWServiceContext. An unknown or unmatched method answers 404.
 */
public class DWMethodLocateFilter implements Filter {

	private static final String PATH_PREFIX = "/restful/service/";

	@Autowired
	private DWContainerContext containerContext;

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		HttpServletRequest httpRequest = (HttpServletRequest) request;
		HttpServletResponse httpResponse = (HttpServletResponse) response;
		String uri = httpRequest.getRequestURI().substring(httpRequest.getContextPath().length());
		// Appending "/" keeps substring in range when the URI is exactly /restful/service, which
		// gives [""] and then 404. /restful/service/m/s/x and /restful/service/m/s/x/ both give
		// [m,s,x], since split drops trailing empty parts; /restful/service/m/s gives two parts.
		String[] names = (uri + "/").substring(PATH_PREFIX.length()).split("/");
		Map<String, Object> parameters;
		try {
			parameters = readParameters(httpRequest);
		} catch (JsonParseException e) {
			StandardExceptionOutput.write(httpResponse, HttpServletResponse.SC_BAD_REQUEST, e);
			return;
		}
		// Only a three-part path is looked up. The container receives the parameters so it can
		// match the method to their names.
		DWHeader header = names.length == 3 ? containerContext.getHeader(names[0], names[1], names[2], parameters) : null;
		if (header == null) {
			StandardExceptionOutput.write(httpResponse, HttpServletResponse.SC_NOT_FOUND,
					new DWRuntimeException("no service method " + uri + " for parameters " + parameters.keySet()));
			return;
		}
		DWServiceContext context = DWServiceContext.getContext();
		context.setRequestURI(uri);
		context.setHeader(header);
		context.setParameters(parameters);
		chain.doFilter(request, response);
	}

	/** The named parameters: the JSON object body, or the query string when the body is empty. */
	@SuppressWarnings("unchecked")
	static Map<String, Object> readParameters(HttpServletRequest request) throws IOException {
		// Reading the body consumes the input stream, so only the query string can serve as a
		// fallback.
		String body = new String(request.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		if (body.isBlank()) {
			Map<String, Object> parameters = new HashMap<>();
			// Only the first value of a repeated name is kept, and it stays a string: ?a=1&a=2
			// gives a="1".
			request.getParameterMap().forEach((name, values) -> parameters.put(name, values[0]));
			return parameters;
		}
		return DWGsonProvider.getGson().fromJson(body, Map.class);
	}
}
