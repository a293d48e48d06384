/*
 * Wraps a pooled inner Apache client: every execute overload of CloseableHttpClient ends in
 * doExecute, which first may add the EAI app credentials and then delegates. The DWRequestOption
 * overload adds status checking on top. The deprecated params and connection-manager accessors and
 * close forward to the inner client, so closing this client closes its pool.
 */
package com.drarenor.http.client;

import com.drarenor.app.eai.DWEAIAttachAppAuthProperties;
import com.drarenor.app.eai.DWEAIFuseProperties;
import com.drarenor.app.eai.DWEAIProperties;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * The platform's HTTP client (bean "dw-httpclient"), an Apache HttpClient 4 with pooled
 * connections. Requests to the EAI server (eaiUrl) carry the app token and secret when
 * dap.app-auth.auto-attach(.eai).enabled is on, except for excluded products and, with
 * exclude-callback, callbacks.
 */
public class DWHttpClient extends CloseableHttpClient {

	/**
	 * The idle limit is read once, at construction, in milliseconds.
	 */
	private final CloseableHttpClient client = HttpClients.custom()
			.evictExpiredConnections()
			.evictIdleConnections(DWEAIFuseProperties.getHttpClientConnectionMaxIdleTime(), TimeUnit.MILLISECONDS)
			.build();

	public HttpResponse execute(HttpUriRequest request, DWRequestOption option) throws IOException {
		HttpResponse response = execute(request);
		int status = response.getStatusLine().getStatusCode();
		// The body is read into the exception message, which consumes it; a returned response must
		// be consumed by the caller, as EaiService.callback does.
		if (option.isThrowOnErrorStatus() && status >= 400)
			throw new HttpResponseException(status, EntityUtils.toString(response.getEntity()));
		return response;
	}

	@Override
	protected CloseableHttpResponse doExecute(HttpHost target, HttpRequest request, HttpContext context) throws IOException {
		attachAppAuth(request);
		return client.execute(target, request, context);
	}

	private void attachAppAuth(HttpRequest request) {
		DWEAIProperties eai = DWEAIProperties.getProperties();
		if (eai == null || eai.getServerUrl() == null || !request.getRequestLine().getUri().startsWith(eai.getServerUrl()))
			return;
		DWEAIAttachAppAuthProperties auth = eai.getAttachAppAuthProperties();
		Header prod = request.getFirstHeader("digi-prod");
		Header action = request.getFirstHeader("digi-action");
		boolean callback = action != null && "callback".equals(action.getValue());
		// Skips when auto-attach is off, when digi-prod names an excluded product, or when
		// callbacks are excluded and this request is one (digi-action: callback, as
		// EaiService.callback sends).
		if (!auth.isEnabled() || (prod != null && auth.isExclude(prod.getValue())) || (callback && auth.isExcludeCallback()))
			return;
		// setHeader replaces any value the caller already gave these headers.
		request.setHeader("digi-app-token", auth.getAppToken());
		request.setHeader("digi-app-secret", auth.getAppSecret());
	}

	@Override
	@SuppressWarnings("deprecation")
	public HttpParams getParams() {
		return client.getParams();
	}

	@Override
	@SuppressWarnings("deprecation")
	public ClientConnectionManager getConnectionManager() {
		return client.getConnectionManager();
	}

	@Override
	public void close() throws IOException {
		client.close();
	}
}
