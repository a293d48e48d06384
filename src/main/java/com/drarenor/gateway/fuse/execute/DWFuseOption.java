package com.drarenor.gateway.fuse.execute;

/**
 * Fuse options, set from property strings. inbound/outbound error status codes are the HTTP
 * statuses answered when a call is refused by the rate limit (inbound) or an open outbound
 * breaker.
 */
public class DWFuseOption {

	private static DWFuseOption defaultOption;

	private boolean ignoreUnassignedXRateLimitHeader;
	private boolean xRateLimitHeaderOn;
	private boolean collectMetrics;
	private boolean autoFuseHttpStatusCode;
	private int inboundErrorHttpStatusCode;
	private int outboundErrorHttpStatusCode;

	public static DWFuseOption getDefaultOption() {
		return defaultOption;
	}

	public static void setDefaultOption(DWFuseOption option) {
		defaultOption = option;
	}

	public void setIgnoreUnassignedXRateLimitHeader(String value) {
		this.ignoreUnassignedXRateLimitHeader = Boolean.parseBoolean(value);
	}

	public void setXRateLimitHeaderOn(String value) {
		this.xRateLimitHeaderOn = Boolean.parseBoolean(value);
	}

	public void setCollectMetrics(String value) {
		this.collectMetrics = Boolean.parseBoolean(value);
	}

	public void setAutoFuseHttpStatusCode(String value) {
		this.autoFuseHttpStatusCode = Boolean.parseBoolean(value);
	}

	public void setInboundErrorHttpStatusCode(String value) {
		this.inboundErrorHttpStatusCode = Integer.parseInt(value);
	}

	public int getOutboundErrorHttpStatusCode() {
		return outboundErrorHttpStatusCode;
	}

	public void setOutboundErrorHttpStatusCode(String value) {
		this.outboundErrorHttpStatusCode = Integer.parseInt(value);
	}
}
