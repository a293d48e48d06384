package com.drarenor.app.merge.processor;

/**
 * One app's unit of a DWSourceAppLoopProcessor run.
 */
public class DWSourceAppProcessContext<T, R> {

	private final String appId;

	public DWSourceAppProcessContext(String appId) {
		this.appId = appId;
	}

	public String getAppId() {
		return appId;
	}
}
