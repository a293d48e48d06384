/*
 * Before an intercepted HttpClient call, puts the chain from DWServiceChainUtils.getNextChain on
 * the first HttpRequest argument. A call without such an argument proceeds untouched.
 */
package com.drarenor.app.service.interceptor.http;

import com.drarenor.app.service.interceptor.DWServiceChainExecutorBaseInterceptor;
import com.drarenor.app.service.utils.DWServiceChainUtils;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.apache.http.HttpRequest;

/**
 * Sends the service chain, with this service added, on an outgoing HttpClient request.
 */
public class DWHttpClientInterceptor implements MethodInterceptor {

	@Override
	public Object invoke(MethodInvocation invocation) throws Throwable {
		HttpRequest request = (HttpRequest) DWServiceChainExecutorBaseInterceptor.findArgument(invocation, HttpRequest.class);
		if(request != null) {
			// setHeader replaces any value already set under that name.
			request.setHeader(DWServiceChainUtils.SERVICE_CHAIN_HEADER, DWServiceChainUtils.getNextChain());
		}
		return invocation.proceed();
	}
}
