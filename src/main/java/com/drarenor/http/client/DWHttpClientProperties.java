package com.drarenor.http.client;

/**
 * Settings of the HTTP client: the app token it attaches to outgoing calls. The instance set by
 * setProperties serves static callers.
 */
public class DWHttpClientProperties {

	private static DWHttpClientProperties properties;

	private String appToken;

	public static DWHttpClientProperties getProperties() {
		return properties;
	}

	public static void setProperties(DWHttpClientProperties properties) {
		DWHttpClientProperties.properties = properties;
	}

	public String getAppToken() {
		return appToken;
	}

	public void setAppToken(String appToken) {
		this.appToken = appToken;
	}
}
