/*
 * Builds the full property names of the fuse options under dap.fuse.option.; each method returns
 * one fixed key, such as dap.fuse.option.collect-metrics. The is... methods return keys whose
 * values DWFuseOption parses as booleans.
 */
package com.drarenor.gateway.fuse.config;

/**
 * Property keys of the fuse options.
 */
public class DapPropertiesOptionKey {

	private static final String PREFIX = "dap.fuse.option.";

	public static String isIgnoreUnassignedXRateLimitHeader() {
		return PREFIX + "ignore-unassigned-x-rate-limit-header";
	}

	public static String isXRateLimitHeaderOn() {
		return PREFIX + "x-rate-limit-header-on";
	}

	public static String isCollectMetrics() {
		return PREFIX + "collect-metrics";
	}

	public static String isAutoFuseHttpStatusCode() {
		return PREFIX + "auto-fuse-http-status-code";
	}

	public static String inboundErrorHttpStatusCode() {
		return PREFIX + "inbound-error-http-status-code";
	}

	public static String outboundErrorHttpStatusCode() {
		return PREFIX + "outbound-error-http-status-code";
	}
}
