package com.drarenor.app.merge.processor;

import java.util.List;

/**
 * One app's unit of a DWSourceAppLoopProcessor run: the app id and its items.
 */
public class DWSourceAppProcessContext<T, R> {

	private final String appId;
	private final List<T> data;

	public DWSourceAppProcessContext(String appId, List<T> data) {
		this.appId = appId;
		this.data = data;
	}

	public String getAppId() {
		return appId;
	}

	public List<T> getData() {
		return data;
	}
}
