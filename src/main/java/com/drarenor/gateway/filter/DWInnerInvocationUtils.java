package com.drarenor.gateway.filter;

/**
 * Settings of calls between programs: this program's own url and the module name aliases.
 */
public class DWInnerInvocationUtils {

	private static String thisDapUrl;
	private static String[] groupNameAlias;

	public static void setThisDapUrl(String url) {
		thisDapUrl = url;
	}

	public static void setGroupNameAlias(String[] alias) {
		groupNameAlias = alias;
	}
}
