package com.drarenor.app.service;

import com.drarenor.app.service.callback.DWServiceChainDataProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the providers whose data is attached to outgoing calls and restored on receipt.
 */
public class DWServiceChainDataProviderManager {

	private final List<DWServiceChainDataProvider> dataProviders = new ArrayList<>();

	public void register(DWServiceChainDataProvider provider) {
		this.dataProviders.add(provider);
	}

	public List<DWServiceChainDataProvider> getDataProviders() {
		return this.dataProviders;
	}
}
