package com.drarenor.iam;

/**
 * Settings of the IAM client: the IAM server url and the app token sent with IAM calls.
 */
public class DWIAMProperties {

	private String iamUrl;
	private String appToken;

	public String getIamUrl() {
		return iamUrl;
	}

	public void setIamUrl(String iamUrl) {
		this.iamUrl = iamUrl;
	}

	public String getAppToken() {
		return appToken;
	}

	public void setAppToken(String appToken) {
		this.appToken = appToken;
	}
}
