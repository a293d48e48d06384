/*
 * Collects one outbound target's breaker settings as raw property strings through chainable
 * setters and converts them in build into an OutboundConfig. Setters may be called in any order,
 * and a later call replaces an earlier value.
 */
package com.drarenor.gateway.fuse.config;

/**
 * Builds an OutboundConfig from property strings; numbers are parsed in build().
 */
public class OutboundConfigBuilder {

	private final String key;
	private String enable;
	private String failureRate;
	private String openSec;
	private String halfOpenCalculateSize;
	private String closeCalculateSize;

	public OutboundConfigBuilder(String key) {
		this.key = key;
	}

	public OutboundConfigBuilder enable(String enable) {
		this.enable = enable;
		return this;
	}

	public OutboundConfigBuilder failureRate(String failureRate) {
		this.failureRate = failureRate;
		return this;
	}

	public OutboundConfigBuilder openSec(String openSec) {
		this.openSec = openSec;
		return this;
	}

	public OutboundConfigBuilder halfOpenCalculateSize(String halfOpenCalculateSize) {
		this.halfOpenCalculateSize = halfOpenCalculateSize;
		return this;
	}

	public OutboundConfigBuilder closeCalculateSize(String closeCalculateSize) {
		this.closeCalculateSize = closeCalculateSize;
		return this;
	}

	public OutboundConfig build() {
		// Conversion happens only here. An unset or non-numeric number string makes
		// Integer.parseInt throw NumberFormatException. enable never fails: "TRUE" gives true,
		// while "yes" or null gives false.
		return new OutboundConfig(key, Boolean.parseBoolean(enable), Integer.parseInt(failureRate),
				Integer.parseInt(openSec), Integer.parseInt(halfOpenCalculateSize), Integer.parseInt(closeCalculateSize));
	}
}
