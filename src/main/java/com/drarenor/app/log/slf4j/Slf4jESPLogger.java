package com.drarenor.app.log.slf4j;

import com.drarenor.app.log.ESPLogger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ESP logger on the logger "DapESPLog" of whatever backend slf4j is bound to.
 */
public class Slf4jESPLogger implements ESPLogger {

	private static final Logger logger = LoggerFactory.getLogger("DapESPLog");

	@Override
	public void log(String record) {
		logger.info(record);
	}
}
