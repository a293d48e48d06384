package com.drarenor.gateway.filter;

import com.drarenor.app.container.DWContainerContext;
import com.drarenor.app.eai.EAIExceptionHandler;
import com.drarenor.app.service.eai.DWEAIHeaderRepository;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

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
		if (DWEaiServiceMethodLocateFilter.locate((HttpServletRequest) request, (HttpServletResponse) response,
				eaiHeaderRepository, exceptionHandler, true))
			chain.doFilter(request, response);
	}
}
