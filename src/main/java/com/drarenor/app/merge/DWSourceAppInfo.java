package com.drarenor.app.merge;

import java.util.List;

/**
 * One merged app: its id, its app token and the module names that belong to it.
 */
public class DWSourceAppInfo {

	private final String appId;
	private final String appToken;
	private final List<String> moduleNames;

	public DWSourceAppInfo(String appId, String appToken, List<String> moduleNames) {
		this.appId = appId;
		this.appToken = appToken;
		this.moduleNames = moduleNames;
	}

	public String getAppId() {
		return appId;
	}

	public String getAppToken() {
		return appToken;
	}

	public List<String> getModuleNames() {
		return moduleNames;
	}
}
