package com.drarenor.app.eai;

/**
 * Global HTTP client settings of the fuse; DWHttpClient evicts connections idle longer than this.
 */
public class DWEAIFuseProperties {

	private static long httpClientConnectionMaxIdleTime = 60000;

	public static long getHttpClientConnectionMaxIdleTime() {
		return httpClientConnectionMaxIdleTime;
	}

	public static void setHttpClientConnectionMaxIdleTime(long httpClientConnectionMaxIdleTime) {
		DWEAIFuseProperties.httpClientConnectionMaxIdleTime = httpClientConnectionMaxIdleTime;
	}
}
