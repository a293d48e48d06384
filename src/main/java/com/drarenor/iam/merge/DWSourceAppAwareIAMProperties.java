package com.drarenor.iam.merge;

import com.drarenor.app.merge.DWSourceAppAwareUtils;
import com.drarenor.iam.DWIAMProperties;

/**
 * Delegates to the source properties; the app token is the current source app's.
 */
public class DWSourceAppAwareIAMProperties extends DWIAMProperties {

	private final DWIAMProperties source;

	public DWSourceAppAwareIAMProperties(DWIAMProperties source) {
		this.source = source;
	}

	@Override
	public String getIamUrl() {
		return source.getIamUrl();
	}

	@Override
	public void setIamUrl(String iamUrl) {
		source.setIamUrl(iamUrl);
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
