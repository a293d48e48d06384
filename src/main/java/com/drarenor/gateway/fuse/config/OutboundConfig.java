package com.drarenor.gateway.fuse.config;

/**
 * Circuit breaker settings of one outbound target: the breaker opens when at least failureRate
 * percent of the last closeCalculateSize calls failed, stays open openSec seconds, then lets
 * halfOpenCalculateSize calls through to decide whether to close again.
 */
public class OutboundConfig {

	public final String key;
	public final boolean enable;
	public final int failureRate;
	public final int openSec;
	public final int halfOpenCalculateSize;
	public final int closeCalculateSize;

	public OutboundConfig(String key, boolean enable, int failureRate, int openSec, int halfOpenCalculateSize,
			int closeCalculateSize) {
		this.key = key;
		this.enable = enable;
		this.failureRate = failureRate;
		this.openSec = openSec;
		this.halfOpenCalculateSize = halfOpenCalculateSize;
		this.closeCalculateSize = closeCalculateSize;
	}
}
