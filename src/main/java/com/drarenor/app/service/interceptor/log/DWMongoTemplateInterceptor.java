/*
 * Narrows the base interceptor's logging to MongoTemplate calls that do work, and records each of
 * them under the type "mongodb".
 */
package com.drarenor.app.service.interceptor.log;

import java.lang.reflect.Method;

import org.springframework.core.env.Environment;

/**
 * Logs MongoTemplate operations; setters and argument-less getters are not operations.
 */
public class DWMongoTemplateInterceptor extends DWLogMethodInterceptor {

	public DWMongoTemplateInterceptor(Environment environment) {
		super(environment, "mongodb");
	}

	@Override
	protected boolean isLogged(Method method) {
		String name = method.getName();
		// Every set... method is skipped, and so is a get... method with no parameters; a get...
		// method that takes arguments is still logged.
		return !name.startsWith("set") && !(name.startsWith("get") && method.getParameterCount() == 0);
	}
}
