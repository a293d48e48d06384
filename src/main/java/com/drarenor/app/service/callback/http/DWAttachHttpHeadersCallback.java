package com.drarenor.app.service.callback.http;

import com.drarenor.app.service.callback.DWServiceChainDataProvider;
import com.drarenor.app.service.callback.DWServiceChainExecutorCallback;

import java.util.List;

import org.apache.http.HttpRequest;

/**
 * Copies the providers' data of the current context onto an outgoing HttpClient request as
 * headers, leaving headers the caller set alone.
 */
public class DWAttachHttpHeadersCallback implements DWServiceChainExecutorCallback<HttpRequest> {

	private final List<DWServiceChainDataProvider> dataProviders;

	public DWAttachHttpHeadersCallback(List<DWServiceChainDataProvider> dataProviders) {
		this.dataProviders = dataProviders;
	}

	@Override
	public void beforeExecute(HttpRequest request) {
		for(DWServiceChainDataProvider provider : this.dataProviders) {
			Object data = provider.getData();
			if(data != null && !request.containsHeader(provider.getName())) {
				request.setHeader(provider.getName(), data.toString());
			}
		}
	}
}
