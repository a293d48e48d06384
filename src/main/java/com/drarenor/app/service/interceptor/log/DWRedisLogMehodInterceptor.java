package com.drarenor.app.service.interceptor.log;

import org.springframework.core.env.Environment;

/**
 * Logs redis service calls with their key.
 */
public class DWRedisLogMehodInterceptor extends DWLogMethodInterceptor {

	public DWRedisLogMehodInterceptor(Environment environment) {
		super(environment, "redis");
	}
}
