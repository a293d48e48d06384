package com.drarenor.app.log;

/**
 * Writes one finished ESP log record.
 */
public interface ESPLogger {

	void log(String record);
}
