/*
 * Reports a failed EAI callback as a single error-level log entry that shows the request id and
 * URL and carries the exception's stack trace.
 */
package com.drarenor.app.service.alarm;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Logs a failed EAI callback as an alarm.
 */
public class DefaultEaiCallbackAlarmService implements EaiCallbackArarmService {

	private static Log log = LogFactory.getLog(DefaultEaiCallbackAlarmService.class);

	@Override
	public void alarm(String reqId, String url, Exception cause) {
		log.error(String.format("[ALARM] EAI callback failed: reqid=%s, url=%s", reqId, url), cause);
	}
}
