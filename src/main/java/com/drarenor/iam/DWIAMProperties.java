package com.drarenor.iam;

/**
 * Settings of the IAM client: the app token sent with IAM calls.
 */
public class DWIAMProperties {

	private String appToken;

	public String getAppToken() {
		return appToken;
	}

	public void setAppToken(String appToken) {
		this.appToken = appToken;
	}
}
