package com.drarenor.app.service.alarm;

/**
 * Raised when sending a fasync result (callback) to the EAI server fails.
 */
public interface EaiCallbackArarmService {

	void alarm(String reqId, String url, Exception cause);
}
