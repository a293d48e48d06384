package com.drarenor.iam;

/**
 * Keeps the IAM properties for static IAM callers.
 */
public class IAMHttpRequester {

	private static DWIAMProperties properties;

	public static DWIAMProperties getProperties() {
		return properties;
	}

	public static void setProperties(DWIAMProperties properties) {
		IAMHttpRequester.properties = properties;
	}
}
