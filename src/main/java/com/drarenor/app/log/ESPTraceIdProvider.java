package com.drarenor.app.log;

/**
 * Supplies the trace id that every ESP log record carries.
 */
@FunctionalInterface
public interface ESPTraceIdProvider {

	String getTraceId();
}
