/*
 * Builds per-target circuit breaker property names as dap.fuse.outbound.<target>.<name>;
 * openSec("crm") gives dap.fuse.outbound.crm.open-sec. The target is inserted as given, without
 * checks, so a target containing dots adds levels to the key.
 */
package com.drarenor.gateway.fuse.config;

/**
 * Property keys of the circuit breaker of one outbound target, e.g. dap.fuse.outbound.iam.enable.
 */
public class DapPropertiesOutboundKey {

	private static String key(String target, String name) {
		return "dap.fuse.outbound." + target + "." + name;
	}

	public static String enable(String target) {
		return key(target, "enable");
	}

	public static String failureRate(String target) {
		return key(target, "failure-rate");
	}

	public static String openSec(String target) {
		return key(target, "open-sec");
	}

	public static String halfOpenCalculateSize(String target) {
		return key(target, "half-open-calculate-size");
	}

	public static String closeCalculateSize(String target) {
		return key(target, "close-calculate-size");
	}
}
