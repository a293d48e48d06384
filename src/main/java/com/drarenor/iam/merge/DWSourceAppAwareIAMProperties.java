package com.drarenor.iam.merge;

import com.drarenor.app.merge.DWSourceAppAwareUtils;
import com.drarenor.iam.DWIAMProperties;

/**
 * The app token is the current source app's; setting it sets the source's.
 */
public class DWSourceAppAwareIAMProperties extends DWIAMProperties {

	private final DWIAMProperties source;

	public DWSourceAppAwareIAMProperties(DWIAMProperties source) {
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
