/*
 * Reads and writes one named entry of the headers map returned by DWServiceChainUtils. The attach
 * callbacks copy it out this way, and the restore initializers put it back.
 */
package com.drarenor.app.service.callback;

import com.drarenor.app.service.utils.DWServiceChainUtils;

/**
 * Carries the request header of the given name.
 */
public class DWServiceChainDefaultHeaderProvider implements DWServiceChainDataProvider {

	private final String name;

	public DWServiceChainDefaultHeaderProvider(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public Object getData() {
		// Null when the entry is absent, so the attach callbacks send nothing for it.
		return DWServiceChainUtils.getContextHeaders().get(this.name);
	}

	@Override
	public void restoreData(Object data) {
		DWServiceChainUtils.getContextHeaders().put(this.name, data);
	}
}
