package com.drarenor.http.client.merge;

import com.drarenor.app.merge.DWSourceAppAwareUtils;
import com.drarenor.http.client.DWHttpClientProperties;

/**
 * The app token is the current source app's; setting it sets the source's.
 */
public class DWSourceAppAwareHttpClientProperties extends DWHttpClientProperties {

	private final DWHttpClientProperties source;

	public DWSourceAppAwareHttpClientProperties(DWHttpClientProperties source) {
		this.source = source;
	}

	@Override
	public String getAppToken() {
		return DWSourceAppAwareUtils.getCurrentAppToken();
	}

	@Override
	public void setAppToken(String appToken) {
		source.setAppToken(appToken);
	}
}
