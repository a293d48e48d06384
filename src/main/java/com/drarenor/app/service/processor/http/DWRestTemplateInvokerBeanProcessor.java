/*
 * Adds a request interceptor to every RestTemplate bean. It sets the service chain header on each
 * outgoing HTTP request from the calling thread's context.
 */
package com.drarenor.app.service.processor.http;

import com.drarenor.app.service.processor.DWInvokerBeanProcessor;
import com.drarenor.app.service.utils.DWServiceChainUtils;

import java.util.ArrayList;
import java.util.List;

import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.web.client.RestTemplate;

/**
 * Makes RestTemplate beans send the service chain, with this service added.
 */
public class DWRestTemplateInvokerBeanProcessor implements DWInvokerBeanProcessor {

	@Override
	public boolean supports(Object bean) {
		return bean instanceof RestTemplate;
	}

	@Override
	public void process(Object bean) {
		RestTemplate restTemplate = (RestTemplate) bean;
		// Copied into a new list, so the template's existing interceptors are kept and this one
		// runs after them.
		List<ClientHttpRequestInterceptor> interceptors = new ArrayList<>(restTemplate.getInterceptors());
		interceptors.add((request, body, execution) -> {
			// set replaces any value already on the request, so only one chain is sent.
			request.getHeaders().set(DWServiceChainUtils.SERVICE_CHAIN_HEADER, DWServiceChainUtils.getNextChain());
			return execution.execute(request, body);
		});
		// The combined list is installed in one step.
		restTemplate.setInterceptors(interceptors);
	}
}
