/*
 * After an outgoing HttpClient call, logs the method and URI, the status when a response came
 * back, the time taken and any error, all under the "appId" property of the environment.
 */
package com.drarenor.app.service.interceptor.log;

import com.drarenor.app.log.service.DapLogService;
import com.drarenor.app.service.callback.DWServiceChainExecutorCallback;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.springframework.core.env.Environment;

/**
 * Logs an outgoing HttpClient request with the status it got.
 */
public class DWHttpClientLogCallback implements DWServiceChainExecutorCallback<HttpRequest> {

	private final Environment environment;

	public DWHttpClientLogCallback(Environment environment) {
		this.environment = environment;
	}

	@Override
	public void beforeExecute(HttpRequest request) {
	}

	@Override
	public void afterExecute(HttpRequest request, Object result, Throwable error, long costMillis) {
		// For example "GET /api/orders".
		String target = request.getRequestLine().getMethod() + " " + request.getRequestLine().getUri();
		// The result is null when the call threw, so the status is added only on success, e.g.
		// "GET /api/orders 200".
		if(result instanceof HttpResponse) {
			target += " " + ((HttpResponse) result).getStatusLine().getStatusCode();
		}
		DapLogService.log(this.environment.getProperty("appId"), "httpclient", target, costMillis, error);
	}
}
