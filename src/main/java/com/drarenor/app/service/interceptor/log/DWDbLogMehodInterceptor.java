package com.drarenor.app.service.interceptor.log;

import org.springframework.core.env.Environment;

/**
 * Logs QueryRunner calls with their SQL.
 */
public class DWDbLogMehodInterceptor extends DWLogMethodInterceptor {

	public DWDbLogMehodInterceptor(Environment environment) {
		super(environment, "db");
	}
}
