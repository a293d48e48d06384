package com.drarenor.app.log.service;

import com.drarenor.app.log.ESPLogger;
import com.drarenor.app.log.ESPTraceIdProvider;
import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Turns one intercepted call into an ESP log record and hands it to the installed ESP logger.
 * Nothing is written before a logger is installed.
 */
public class DapLogService {

	private static final Gson gson = new Gson();

	private static volatile ESPLogger espLogger;

	private static volatile ESPTraceIdProvider traceIdProvider;

	public static void setEspLogLogger(ESPLogger logger, ESPTraceIdProvider provider) {
		espLogger = logger;
		traceIdProvider = provider;
	}

	/**
	 * @param app the calling application (appId)
	 * @param type the kind of call, e.g. httpclient, db, web
	 * @param target what was called
	 * @param costMillis how long it took
	 * @param error what it threw, null on success
	 */
	public static void log(String app, String type, String target, long costMillis, Throwable error) {
		ESPLogger logger = espLogger;
		if(logger == null) {
			return;
		}
		Map<String, Object> record = new LinkedHashMap<>();
		record.put("traceId", traceIdProvider == null ? null : traceIdProvider.getTraceId());
		record.put("app", app);
		record.put("type", type);
		record.put("target", target);
		record.put("costMillis", costMillis);
		record.put("success", error == null);
		if(error != null) {
			record.put("error", error.getClass().getName() + ": " + error.getMessage());
		}
		logger.log(gson.toJson(record));
	}
}
