package com.drarenor.gateway.filter;

import com.drarenor.app.container.DWContainerContext;
import com.drarenor.app.container.exceptions.DWRuntimeException;
import com.drarenor.app.eai.EAIExceptionHandler;
import com.drarenor.app.service.eai.DWEAIHeader;
import com.drarenor.app.service.eai.DWEAIHeaderRepository;
import com.google.gson.JsonParseException;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

/**
 * Locates the method that takes an EAI callback: the EAI service named by digi-service. The
 * callback's body, the result the EAI server sends back, becomes the method's (first) parameter.
 */
public class DWEaiCallbackMethodLocateFilter implements Filter {

	@Autowired
	private DWEAIHeaderRepository eaiHeaderRepository;

	@Autowired
	@Qualifier("EAIExceptionHandler")
	private EAIExceptionHandler exceptionHandler;

	public DWEaiCallbackMethodLocateFilter(DWContainerContext containerContext) {
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		HttpServletRequest httpRequest = (HttpServletRequest) request;
		HttpServletResponse httpResponse = (HttpServletResponse) response;
		String eaiServiceId = httpRequest.getHeader("digi-service");
		DWEAIHeader header = eaiServiceId == null ? null : eaiHeaderRepository.getHeader(eaiServiceId);
		if (header == null) {
			DWEaiServiceMethodLocateFilter.write(httpResponse,
					exceptionHandler.handle(new DWRuntimeException("no EAI callback service " + eaiServiceId)));
			return;
		}
		Map<String, Object> result;
		try {
			result = DWEaiServiceMethodLocateFilter.readBody(httpRequest);
		} catch (JsonParseException e) {
			DWEaiServiceMethodLocateFilter.write(httpResponse, exceptionHandler.handle(e));
			return;
		}
		List<String> names = header.getParameterNames();
		DWEaiServiceMethodLocateFilter.locate(httpRequest, header,
				names.isEmpty() ? Collections.emptyMap() : Collections.singletonMap(names.get(0), result));
		chain.doFilter(request, response);
	}
}
